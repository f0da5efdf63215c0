package com.belritra.okmusi.view.playlist;

import static com.belritra.okmusi.view.user.UserSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Job 11: playlists on the Playlists tab, kept in the database and synced with the account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistTest {
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static void name(String name) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_name)).setText(name);
        d.findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
    }

    static void menu(int position) throws Exception {
        PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = pop.getContentView().findViewById(R.id.rv);
        layout(pop.getContentView());
        rv.getChildAt(position).performClick();
        AppHost.idle(Duration.ofSeconds(1));
    }

    /** Create playlist → name → submit. */
    static void create(PlaylistLayoutView view, String title) throws Exception {
        view.findViewById(R.id.tv_add_playlist).performClick();
        name(title);
    }

    @Test
    public void createRenameAndDeleteWhileLoggedOut() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity main = AppHost.startApp();
        click(main, R.id.tv_tab_playlist);
        PlaylistLayoutView view = main.findViewById(R.id.mid_playlist_vew);
        AppHost.idle(Duration.ofSeconds(1));
        System.out.println("PL0 " + text(view));
        view.findViewById(R.id.tv_add_playlist).performClick();
        name("Road");
        RecyclerView rv = view.findViewById(R.id.rv);
        layout(view);
        System.out.println("PL1 " + text(rv));
        rv.getChildAt(0).findViewById(R.id.iv_more).performClick();
        menu(0);
        name("Trip");
        layout(view);
        System.out.println("PL2 " + text(rv));
        rv.getChildAt(0).findViewById(R.id.iv_more).performClick();
        menu(1);
        layout(view);
        System.out.println("PL3 " + text(rv));
        AppHost.capture(main, "playlists");
    }
}
