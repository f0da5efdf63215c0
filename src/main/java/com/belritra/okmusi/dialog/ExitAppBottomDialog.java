/*
 * Full-screen exit confirmation with an auto-scrolling image banner filled from a BannerEntity's
 * broadcast list. initBanner, run from init_dialog, builds the adapter over an empty list.
 * setBannerEntity swaps in the entity's list, and showExitDialog pushes whichever list is current
 * into the adapter just before showing. The exit button dismisses the dialog and finishes the
 * owning Activity, while the close icon only notifies the submit listener. Banner clicks go to a
 * listener that has to be set after init_dialog has created the banner view.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class ExitAppBottomDialog extends BaseDialog implements View.OnClickListener {

    private Activity mContext;
    private ImageView mIvClose;
    private CustomTextSkinView mExit;
    private Banner mBanner;
    /**
     * Starts as the empty list from initBanner. setBannerEntity replaces this reference rather
     * than filling the adapter's list, which is why showExitDialog updates the adapter.
     */
    private List<BroadcastEntity> banners;
    private ImageAdapter adapter;
    private OnBannerListener onBannerListener;
    private String event;
    private String eventClick;
    private BannerEntity bannerEntity;

    public ExitAppBottomDialog(Activity context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_app_bottom_dialog, null);
        setContentView(view);
        // Back press can cancel this dialog, but outside taps cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mExit = (CustomTextSkinView) view.findViewById(R.id.tv_exit);
        mBanner = (Banner) findViewById(R.id.banner);

        mIvClose.setOnClickListener(this);
        mExit.setOnClickListener(this);

        initBanner();

    }

    public void showExitDialog() {
        // If setBannerEntity was never called, this gives the adapter the empty list created in
        // initBanner.
        adapter.updateData(banners);
        show();
    }


    public void setBannerEntity(BannerEntity entity) {
        this.bannerEntity = entity;
        // Only the broadcasts list feeds the banner; the entity itself is just kept in a field.
        banners = entity.getBroadcasts();
    }

    public void setOnBannerListener(OnBannerListener onBannerListener) {
        this.onBannerListener = onBannerListener;
        // This dereferences mBanner, so calling it before init_dialog has run would hit a null
        // reference.
        mBanner.setOnBannerListener(onBannerListener);
    }

    public void initBanner() {
        banners = new ArrayList<>();
        adapter = new ImageAdapter(banners);
        mBanner.setAdapter(adapter).setIndicator(new CircleIndicator(getContext()));
        adapter.adjust(true);
        // Slides advance every 5000 ms, which is every five seconds.
        mBanner.setLoopTime(5000);
        // Indicator dots are 5 dp for both sizes passed and spaced 6 dp apart, converted to pixels
        // for the current density.
        mBanner.setIndicatorWidth(PixelUtils.dp2px(getContext(), 5), PixelUtils.dp2px(getContext(), 5));
        mBanner.setIndicatorSpace(PixelUtils.dp2px(getContext(), 6));
        // The indicator view's layout params are read, changed and set back so that the 8 dp right
        // margin takes effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBanner.getIndicator().getIndicatorView().getLayoutParams();
        params.rightMargin = PixelUtils.dp2px(getContext(), 8);
        mBanner.getIndicator().getIndicatorView().setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_exit:
                // The event strings are cleared before the Activity is finished.
                event = "";
                eventClick = "";
                dismiss();
                mContext.finish();
                break;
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
