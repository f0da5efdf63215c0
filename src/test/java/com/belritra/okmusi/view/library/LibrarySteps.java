/*
 * Shared helpers that act as the user on the library screens and let the app settle after each
 * step. download fetches the local site's catalogue, turns each chosen title into a format bean,
 * sends it on the event bus, and then polls the database. library, tab, row and menu then walk
 * from the main screen down to one list, one row and one menu entry. Waiting is done with
 * AppHost.idle, either for fixed times or in bounded polls.
 */
package com.belritra.okmusi.view.library;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.AppHost;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.utils.gson.GsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/** The user's steps on the library screens, shared by the library and private-space tests. */
public final class LibrarySteps {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private LibrarySteps() {
    }

    /**
     * Starts the app. The platform's media framework would read each file the player opens; its
     * stand-in is told a length for every source.
     */
    public static MainActivity start() throws Exception {
        // Robolectric's MediaPlayer shadow gets a 60,000 ms duration and no preparation delay for
        // every data source, so any file can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return AppHost.startApp();
    }

    /**
     * Downloads the local site's items with these titles as the quality dialog hands them on (event
     * 20005 with LinkConfig's JSON) and waits until the files are in the library.
     */
    public static void download(String... titles) throws Exception {
        JSONArray items;
        // The catalogue JSON comes from the local server's /site/music page; its items array holds
        // title, url, duration, thumbnail and media.
        try (InputStream in = new URL("http://127.0.0.1:" + AppHost.server().getPort() + "/site/music").openStream()) {
            items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
        }
        for (String title : titles) {
            // A title missing from the catalogue is skipped silently, and a title given twice is
            // sent twice.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (!item.getString("title").equals(title)) continue;
                // Only the first media entry of an item is used.
                JSONObject m = item.getJSONArray("media").getJSONObject(0);
                JSONObject format = new JSONObject().put("ext", m.getString("ext")).put("fileSize", m.getString("size"))
                        .put("url", m.getString("url")).put("formatNote", m.getString("quality")).put("audio_exist", true);
                // The bean class follows the media type: video gets VideosBean, and anything else
                // gets AudiosBean.
                Object bean = GsonUtils.jsonToObject(format.toString(), "video".equals(m.getString("type"))
                        ? OriginDownloadData.DataBean.VideosBean.class : OriginDownloadData.DataBean.AudiosBean.class);
                EventBusManager.sendEvent(new EventBase<>(20005, LinkConfig.getDownloadJson(item.getString("url"), title,
                        item.getString("duration"), item.getString("thumbnail"), bean, "", "")));
            }
        }
        DataBaseManager db = DataBaseManager.Instance(MainActivity.Instance());
        // Idles at least twice, then keeps going until getAllLibraryItems(0, true) is empty, for
        // at most 100 × 200 ms, twenty seconds in all. A timeout is not reported.
        for (int i = 0; i < 100 && (i < 2 || !db.getAllLibraryItems(0, true).isEmpty()); i++) {
            AppHost.idle(Duration.ofMillis(200));
        }
        AppHost.idle(Duration.ofMillis(500));
    }

    /** The library page of the main screen, after a tap on the Library tab. */
    public static LibraryLayoutViewNeo library(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_tab_library).performClick();
        AppHost.idle(Duration.ofMillis(500));
        return main.findViewById(R.id.mid_library_vew);
    }

    /** The list of the library page that a tap on this tab shows. */
    public static RecyclerView tab(LibraryLayoutViewNeo library, int tab, Class<? extends BaseLibraryView> page) throws Exception {
        library.findViewById(tab).performClick();
        AppHost.idle(Duration.ofMillis(500));
        // The page is found by class among the pager's children, so the order of the tabs does not
        // matter.
        ViewGroup pager = library.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) return pager.getChildAt(i).findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Like find, but a missing row fails the test at once.
     */
    public static View row(View list, String text) throws Exception {
        View row = find(list, text);
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /** The list's row that shows this text, or null. */
    public static View find(View list, String text) throws Exception {
        // The list is laid out first; otherwise a list shown in no drawn window would have no
        // children to search.
        layout(list);
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // A row matches when any view in it renders the text, and the first such row is
            // returned.
            rows.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return rows.getChildAt(i);
        }
        return null;
    }

    /** Lets the list lay its rows out; a pop-up's, in a window that is not drawn, is measured here. */
    static void layout(View view) throws Exception {
        AppHost.idle(Duration.ofMillis(300));
        // Zero width means nothing has laid the view out, so it is given a 720 px width and up to
        // 2000 px of height.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 720, view.getMeasuredHeight());
        }
    }

    /** Opens the row's menu and picks the entry at this position. */
    public static void menu(View row, int position) throws Exception {
        row.findViewById(R.id.iv_more).performClick();
        // The row menu is the application's latest pop-up window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = pop.getContentView().findViewById(R.id.rv);
        layout(list);
        // The position counts laid-out children, so only entries within the measured 2000 px
        // height can be picked.
        list.getChildAt(position).performClick();
        AppHost.idle(Duration.ofMillis(500));
    }

    /** Types the name into the rename dialog that is showing and submits it. */
    public static void rename(String name) throws Exception {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        dialog.findViewById(R.id.tv_submit).performClick();
        AppHost.idle(Duration.ofSeconds(1));
    }

    /** The text of the latest toast (the app's toasts are views). */
    public static String toast() {
        // The toast's custom view ends with its message text view, so only the last child is read.
        ViewGroup box = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) box.getChildAt(box.getChildCount() - 1)).getText().toString();
    }
}
