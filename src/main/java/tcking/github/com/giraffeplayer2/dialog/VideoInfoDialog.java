/*
 * Shows a media file's tracks in a full-screen expandable list that the user cannot dismiss by
 * accident. init_dialog inflates the layout and wires the close button. showDialog(path) builds a
 * fresh TracksAdapter, loads the path, expands every group and shows the dialog. showDialog uses
 * the list view found in init_dialog, so init_dialog must run first.
 */
package tcking.github.com.giraffeplayer2.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.github.tcking.giraffeplayer2.R;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

import tcking.github.com.giraffeplayer2.trackselector.TracksAdapter;

public class VideoInfoDialog extends BaseDialog implements View.OnClickListener{

    /**
     * init_dialog casts its own context argument to Activity to read the screen size, so this
     * dialog needs an Activity.
     */
    protected Activity context;

    private ExpandableListView list;
    private ImageView iv_close;

    public VideoInfoDialog(Activity context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(getLayouId(), null);
        // Sizes the content to the full screen width and height in pixels.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        // Back presses and outside taps are ignored, so the close button is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        iv_close = (ImageView) view.findViewById(R.id.app_video_track_close);
        list = (ExpandableListView) view.findViewById(R.id.app_video_track_list);

        iv_close.setOnClickListener(this);
    }

    @Override
    protected int getLayouId() {
        return R.layout.giraffe_track_info_selector;
    }

    public void showDialog(String path){
        TracksAdapter adapter = new TracksAdapter();
        list.setGroupIndicator(null);
        // Returning true consumes group clicks, so the groups expanded below can never be
        // collapsed.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
                                        long id) {
                return true;
            }
        });
        list.setAdapter(adapter);
        adapter.load(path);
        // The group count is read after load so that every loaded group gets expanded.
        int count = adapter.getGroupCount();
        for (int i=0; i < count; i++)
        {
            list.expandGroup(i);
        }
        show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.app_video_track_close) {
            dismiss();
        }
    }
}
