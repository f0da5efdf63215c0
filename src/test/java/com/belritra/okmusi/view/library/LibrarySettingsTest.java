/*
 * Opens the stand-alone library screen through IntentHelper.toLibrary, then walks the library
 * page's options menu: task count, default quality and download folder in turn. Each choice is
 * checked in shared preferences or the database, and again in the UI that shows it. The old folder
 * is read first, because the folder step moves where later downloads land and both files must
 * still be listed afterwards.
 */
package com.belritra.okmusi.view.library;

import static com.belritra.okmusi.view.library.LibrarySteps.row;
import static com.belritra.okmusi.view.library.LibrarySteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belritra.filemanager.folders.FolderActivity;
import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.dialog.SelectDownloadTaskDialog;
import com.belritra.okmusi.dialog.TaskUpgradeProDialog;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Job 7: the library screen other pages open, and its options: task count, default quality, download folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LibrarySettingsTest {
    @Test
    public void libraryScreenAndItsDownloadOptions() throws Exception {
        MainActivity main = LibrarySteps.start();
        LibrarySteps.download("Night Drive");
        // Read before the folder changes, both for the picker's starting point and for the later
        // check that the old file stayed put.
        String oldDir = DataBaseManager.Instance(main).getCurlocation();

        // the library screen that the browser pages open lists and plays the same files
        IntentHelper.toLibrary(main);
        // Built from the recorded intent, since Robolectric does not start activities itself.
        LibraryActivity screen = Robolectric.buildActivity(LibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(1));
        LibraryLayoutViewNeo library = screen.findViewById(R.id.library_view);
        row(tab(library, R.id.library_musicbtn, MusicView.class), "Night Drive").performClick();
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals("Night Drive", MusicPlayerList.getPlayer().getCurrentMusic().getTitle());
        screen.finish();
        // Back to the main screen's library page for the options menu.
        library = LibrarySteps.library(main);

        // several tasks at once are for pro users: a free user is offered the upgrade and keeps one
        library.findViewById(R.id.tv_menu).performClick();
        // The options menu is the latest dialog, and this row opens the task count dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_tasks).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectDownloadTaskDialog);
        // Picking multiple tasks as a free user opens the upgrade dialog; the preference stays 0
        // and the label stays 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_multi_tasks).performClick();
        AppHost.idle(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskUpgradeProDialog);
        assertEquals("0", SharedPreferencesUtils.getKey(main, "IS_MULTITHREADING"));
        assertEquals("1", ((TextView) library.findViewById(R.id.tv_download_task_num)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // default quality
        library.findViewById(R.id.tv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_quality).performClick();
        AppHost.idle(Duration.ofMillis(300));
        // The quality choice is a DialogFragment found by its selectQuality tag, not a plain
        // dialog.
        DialogFragment quality = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("selectQuality");
        quality.getDialog().findViewById(R.id.rb_six).performClick();
        AppHost.idle(Duration.ofMillis(300));
        // rb_six is stored as 1080p.
        assertEquals("1080p", SharedPreferencesUtils.getKey(main, "DEFAULT_QUALITY"));
        library.findViewById(R.id.tv_menu).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Reopening the menu shows the stored quality.
        assertEquals("1080p", ((TextView) options.findViewById(R.id.tv_dialog_quality)).getText().toString());

        // download folder: the picker starts at the current one; new downloads go to the chosen one
        options.findViewById(R.id.rl_dialog_download_path).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The picker starts at the current folder, passed in the select_folder extra.
        assertEquals(oldDir, pick.getStringExtra("select_folder"));
        File elsewhere = new File(main.getFilesDir(), "Elsewhere");
        // mkdirs returns true only if it created the folder, so the folder is new and empty.
        assertTrue(elsewhere.mkdirs());
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
        // Elsewhere is reached by going up one level from the starting folder.
        open(folders, "..");
        open(folders, "Elsewhere");
        folders.findViewById(R.id.tv_folder_select).performClick();
        assertTrue(folders.isFinishing());
        // The stored folder is the chosen path plus a trailing slash.
        assertEquals(elsewhere.getPath() + "/", DataBaseManager.Instance(main).getCurlocation());
        LibrarySteps.download("Rain on Glass");
        assertTrue(new File(elsewhere, "Music/Rain on Glass.mp3").isFile());
        // The new download lands in the new folder while the old file stays where it was.
        assertTrue(new File(oldDir, "Music/Night Drive.mp3").isFile());
        row(tab(library, R.id.library_musicbtn, MusicView.class), "Rain on Glass");
        // Both rows are listed, so the library spans both folders.
        row(tab(library, R.id.library_musicbtn, MusicView.class), "Night Drive");
    }

    /** Taps the folder with this name in the picker's list. */
    private static void open(FolderActivity folders, String name) throws Exception {
        AppHost.idle(Duration.ofMillis(300));
        // The picker's list is the first child of fl_folder.
        ListView list = (ListView) ((android.view.ViewGroup) folders.findViewById(R.id.fl_folder)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the name directly, so they must be the folder names as
            // shown.
            if (name.equals(list.getAdapter().getItem(i))) {
                // A null view is passed, and the listener receives i as both the position and the
                // id.
                list.performItemClick(null, i, i);
                AppHost.idle(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }
}
