/*
 * Walks the settings screen opened from the Me tab and checks each option by its stored effect.
 * These are the cache files removed, the backup location in the database, the application's
 * default quality, the app language with its restart, the preference key of each switch, the
 * overlay permission request and night mode. Each test starts the app fresh and opens settings
 * through openSettings. Dialogs come from Robolectric's latest dialog or the fragment manager, and
 * the activities they start are built by hand from the recorded intents.
 */
package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.belritra.filemanager.folders.FolderActivity;
import com.belritra.okmusi.dialog.UpgradeProDialog;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.user.LanguageActivity;
import com.belritra.okmusi.view.user.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Job 17: the settings (folder, language, quality, task count, cache, clipboard sniffer, notification, night mode). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Test
    public void folderQualityCacheAndLanguage() throws Exception {
        MainActivity main = AppHost.startApp();
        File cached = new File(LibraryFileItem.getLocalSaveTypeDir(16), "cover.png");
        // A 4096-byte file in the cache folder gives the size label something to count and lets
        // the clear be seen as the file's removal.
        Files.write(cached.toPath(), new byte[4096]);
        SettingActivity settings = openSettings(main);
        AppHost.capture(settings, "settings");
        // the cache is emptied after a confirmation
        for (int i = 0; i < 50 && text(settings, R.id.tv_folder_size).isEmpty(); i++) AppHost.idle(Duration.ofMillis(100));
        settings.findViewById(R.id.rl_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(2));
        assertFalse(cached.exists());
        // the download folder: one level up from the current one
        settings.findViewById(0x7f090352).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        String folder = pick.getStringExtra("select_folder");
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
        // The picker's first fragment shows a bare ListView whose first item, "..", moves up one
        // level.
        ListView list = (ListView) folders.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("..", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        AppHost.idle(Duration.ofMillis(500));
        folders.findViewById(R.id.tv_folder_select).performClick();
        // For a current folder of /a/b/, File.getParent gives /a, so the expected location is /a/
        // with the separator added back.
        String parent = new File(folder).getParent() + File.separator;
        assertEquals(parent, DataBaseManager.Instance(settings).getBackUpLocation());
        assertEquals("Path:" + parent, text(settings, R.id.tv_path));
        // the default quality
        settings.findViewById(R.id.set_quality).performClick();
        AppHost.idle(Duration.ofMillis(500));
        DialogFragment quality = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("selectQuality");
        quality.getView().findViewById(R.id.rb_seven).performClick();
        assertEquals("720p", LinkApplication.getApplication().getDefaultQuality());
        // The 720p choice is applied at the click: the application's default and the label change
        // without any idling.
        assertEquals("MP4 ,720p", text(settings, R.id.tv_quality));
        // the language: chosen, then the app starts again from the splash in it
        settings.findViewById(0x7f090359).performClick();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        BrowserTest.row(BrowserTest.find(language.getWindow().getDecorView(), "Español")).performClick();
        // Picking a language stores it at once, finishes the language screen and starts the splash
        // screen.
        assertEquals("es", MultiLanguages.getAppLanguage(main).getLanguage());
        assertTrue(language.isFinishing());
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals("es", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A freshly built settings screen shows the chosen language's own name, so the choice
        // survives a new screen.
        assertEquals("Español", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_language));
    }

    @Test
    public void tasksSwitchesAndNightMode() throws Exception {
        MainActivity main = AppHost.startApp();
        SettingActivity settings = openSettings(main);
        // several download tasks are for pro users: a free user keeps one and is offered the upgrade
        settings.findViewById(R.id.rl_max_download_task).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_multi_tasks).performClick();
        // A free user keeps one task: the preference stays "0", the label shows 1 and the upgrade
        // dialog opens instead.
        assertEquals("0", SharedPreferencesUtils.getKey(settings, "IS_MULTITHREADING"));
        assertEquals("1", text(settings, R.id.tv_max_download_task));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade instanceof UpgradeProDialog && upgrade.isShowing());
        upgrade.dismiss();
        // the clipboard sniffer and the notification switches
        ((CompoundButton) settings.findViewById(R.id.sb_sniffer)).performClick();
        // Each switch stores its preference key with the key's own name as the value when it is
        // turned on.
        assertEquals("AUTO_POP_PARSE", SharedPreferencesUtils.getKey(settings, "AUTO_POP_PARSE"));
        ((CompoundButton) settings.findViewById(R.id.sb_download)).performClick();
        assertEquals("DOWNLOAD_NOTIFY", SharedPreferencesUtils.getKey(settings, "DOWNLOAD_NOTIFY"));
        // without the overlay permission the sniffer can't be on: the permission is asked for first
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity again = openSettings(main);
        CompoundButton sniffer = again.findViewById(R.id.sb_sniffer);
        assertFalse(sniffer.isChecked());
        sniffer.performClick();
        assertFalse(sniffer.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        // The confirmation starts the system overlay permission screen for a result, so the app
        // can react when the user comes back.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
        // night mode: stored, and the app starts again from the splash
        ((CompoundButton) again.findViewById(R.id.sb_night_mode)).performClick();
        assertEquals("NIGHT_MODE", SharedPreferencesUtils.getKey(again, "NIGHT_MODE"));
        // Night mode is both stored and applied as the default night mode for the whole app before
        // the restart.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent restart = shadowOf(again).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the old screens do not stay below the new splash.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static SettingActivity openSettings(MainActivity main) throws Exception {
        // Settings are reached through the Me tab, so tv_settings is only clicked after that tab
        // has been opened.
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.idle(Duration.ofSeconds(1));
        return settings;
    }

    /**
     * The view must exist and be a TextView; anything else fails with an exception instead of an
     * assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
