/*
 * Full-screen, non-cancelable dialog that shows one promotional picture with a close icon. Callers
 * pass either a BannerEntity, whose first broadcast is used and whose behavior data may tint the
 * close icon, or a BroadcastEntity directly. Both paths load the broadcast picture through
 * PicassoUtils and show the window unless it is already showing or an early check returns. Callers
 * may set event and eventClick beforehand. Tapping the picture hands the broadcast and both
 * strings to onSubmitListener, and either tap dismisses the dialog and clears the strings.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.http.JsonUtils;

import org.json.JSONObject;

public class LibraryAdvDialog extends BaseDialog implements View.OnClickListener{

    private Activity mContext;

    private BroadcastEntity broadcastEntity;

    private BannerEntity bannerEntity;

    private ImageView mIvClose;

    private ImageView mIvAdv;

    /**
     * event and eventClick are set by callers through their setters and passed to onSubmitListener
     * on a picture tap; both are reset to an empty string after either tap.
     */
    private String event;

    private String eventClick;

    public LibraryAdvDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        mContext = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.library_adv_dialog,null);
        setContentView(v, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);

        mIvClose = v.findViewById(R.id.iv_close);
        mIvAdv = v.findViewById(R.id.iv_adv);

        mIvClose.setOnClickListener(this);
        mIvAdv.setOnClickListener(this);
    }

    public void showDialog(BannerEntity bannerEntity){
        this.bannerEntity = bannerEntity;
        // A null banner skips the picture loading and goes straight to show, so the window appears
        // with whatever image and tint it already had.
        if (bannerEntity != null){
            // With no broadcasts, or below when the first broadcast has no behavior, the method
            // returns without showing anything.
            if (bannerEntity.getBroadcasts() == null || bannerEntity.getBroadcasts().isEmpty())return;
            broadcastEntity = (BroadcastEntity) bannerEntity.getBroadcasts().get(0);

            if (broadcastEntity.getBehavior() == null)return;
            BehaviorBean behaviorBean = broadcastEntity.getBehavior();
            if (behaviorBean != null){
                PicassoUtils.loadImage(mContext, broadcastEntity.getPicture(), mIvAdv, android.R.color.transparent, android.R.color.transparent);
                setColorClose(behaviorBean);
            }
        }

        if (!isShowing()){
            show();
        }
    }


    public void showDialog(BroadcastEntity broadcastEntity){
        // Unlike the banner overload, this one does not recompute the close icon tint, so the icon
        // keeps any tint applied by an earlier banner.
        this.broadcastEntity = broadcastEntity;
        if (broadcastEntity.getBehavior() == null)return;
        BehaviorBean behaviorBean = this.broadcastEntity.getBehavior();
        PicassoUtils.loadImage(mContext, this.broadcastEntity.getPicture(), mIvAdv, android.R.color.transparent, android.R.color.transparent);

        if (!isShowing()){
            show();
        }
    }

    /**
     * 设置关闭颜色
     */
    private void setColorClose(BehaviorBean behaviorBean){
        try {
            String data = behaviorBean.getData();
            // Expected shape: a JSON object whose "data1" object holds a "colorClose" string; any
            // other shape leaves the close icon unchanged.
            if (JsonUtils.isJSONObject(data)){
                JSONObject wrapData = new JSONObject(data);
                JSONObject data1 = wrapData.optJSONObject("data1");
                if (data1 != null){
                    //关闭按钮颜色
                    String colorClose = data1.optString("colorClose");
                    int close;
                    // optString yields an empty string when the key is missing, so a missing color
                    // falls back to white. A value such as "#FF0000" tints the icon red, while an
                    // unparsable value makes Color.parseColor throw, and the catch below leaves
                    // the icon untinted.
                    if (TextUtils.isEmpty(colorClose)){
                        close = mContext.getResources().getColor(android.R.color.white);
                    }else {
                        close = Color.parseColor(colorClose);
                    }
                    DrawableHelper.withContext(mContext)
                            .withColor(close)
                            .withDrawable(R.drawable.ic_close_dialog)
                            .tint()
                            .applyTo(mIvClose);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                event = "";
                eventClick = "";
                break;

            case R.id.iv_adv:
                // The event strings are read here before they are cleared below, so the listener
                // receives the values set for this showing.
                if(onSubmitListener != null)onSubmitListener.onSubmit(broadcastEntity,event,eventClick);
                dismiss();
                event = "";
                eventClick = "";
                break;

            default:break;
        }
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventClick() {
        return eventClick;
    }

    public void setEventClick(String eventClick) {
        this.eventClick = eventClick;
    }
}
