/*
 * Asks the user whether a link should be handled as a single video or as a whole list, and reports
 * the choice through a listener. init_dialog builds a cancelable dialog at nine tenths of the
 * screen width and wires three controls. The close icon only dismisses, while the single-video and
 * entire-list buttons notify the listener and then dismiss.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.radius.RadiusLinearLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class SniffPlayListDialog extends BaseDialog {
    private ImageView ivClose;
    private CustomTextSkinView tvSnifferTitle;
    private RadiusLinearLayout btnSingleVideo;
    private RadiusLinearLayout btnEntireList;
    private Context mContext;
    /**
     * Optional: each button checks it for null, so without a listener the buttons only close the
     * dialog.
     */
    private OnSniffBelriTraListListener mOnSniffBelriTraListListener;

    public interface OnSniffBelriTraListListener {
        void onIsSniffBelriTraList(boolean isSniffBelriTraList);
        void onEntireList();
    }

    public SniffPlayListDialog(Context context) {
        super(context, R.style.custom_dialog_scal);
        mContext = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        super.init_dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sniff_playlist, null);
        // Width is 9/10 of the screen width using integer division, so 1080 px gives 972. The
        // context must be an Activity for this cast.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context) * 9 / 10, ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        ivClose = view.findViewById(R.id.iv_close);
        tvSnifferTitle = view.findViewById(R.id.tv_sniffer_title);
        btnSingleVideo = view.findViewById(R.id.btn_single_video);
        btnEntireList = view.findViewById(R.id.btn_entire_list);

        initListener();
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSingleVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSniffBelriTraListListener != null) {
                    // The single-video choice reports false; the entire-list choice uses its own
                    // callback rather than reporting true.
                    mOnSniffBelriTraListListener.onIsSniffBelriTraList(false);
                }
                dismiss();
            }
        });

        btnEntireList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSniffBelriTraListListener != null) {
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    mOnSniffBelriTraListListener.onEntireList();
                }
                dismiss();
            }
        });
    }

    public void setOnSniffBelriTraListListener(OnSniffBelriTraListListener onSniffBelriTraListListener) {
        mOnSniffBelriTraListListener = onSniffBelriTraListListener;
    }
}
