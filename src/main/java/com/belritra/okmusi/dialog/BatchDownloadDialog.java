/*
 * Bottom sheet for picking a quality and starting a batch download of search results. Callers
 * construct it and call initBatchDialog, which sets up the title, lists the quality chips and
 * highlights the application's default. Next they call initRv with the items before
 * setBatchListener or showBatchDownload, since both use the adapter it creates, and then show the
 * sheet through showBatchDownload. Each chip click sets both a quality string and a media type,
 * which callers read back through getQuality and getType. Download and clear go to the submit
 * listener, and every dismiss also clears the parabola animations.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.text.GradientTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.dialog.adapter.BatchItemAdapter;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchDownloadDialog extends BaseDialog implements View.OnClickListener, CustomTitleSkinView.TitleListener {
    private ParabolaView mParabola;
    private CustomTextSkinView mTvTitle;
    private LinearLayout mTvDownlaod, lLOption, lLData;
    private CustomTitleSkinView mTitleView;
    private RadioGroup mRgVideo;
    private CustomRecyclerView mRv;
    private RelativeLayout mRlParent;
    private GradientTextSkinView mTvClear;
    private GradientTextSkinView  mR1, mR2, mR3, mR4, mR5, mR6, mR7;
    private CustomTextSkinView mVideoTip;
    private List<GradientTextSkinView> mRadios;
    /**
     * Initial values only; setDefaultQuality, run from initBatchDialog, replaces mQuality with the
     * application's default.
     */
    private String mQuality = "128k";
    /**
     * Either "music" or "video"; the chip clicks keep it in step with mQuality.
     */
    private String mType = "music";
    private BatchItemAdapter mAdapter;
    /**
     * Held apart from the base dialog's context and used for resources, toasts, the network check
     * and the list adapter.
     */
    private Activity context;
    private RelativeLayout mRlDownload;
    private ImageView mIvClose;

    public BatchDownloadDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        // The cast requires the context passed in to be an Activity; the content is sized to the
        // full screen width.
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_batch_download, null);
        this.setContentView(customView, new ViewGroup.LayoutParams(
                PixelUtils.getScreenWidth((Activity)context), ViewGroup.LayoutParams.MATCH_PARENT));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        customView.setFocusable(false);
        customView.setFocusableInTouchMode(false);
        mTitleView = customView.findViewById(R.id.title_view);
        mTvTitle = (CustomTextSkinView) customView.findViewById(R.id.tv_task_count);
        mTvDownlaod = (LinearLayout) customView.findViewById(R.id.tv_download);
        mVideoTip = (CustomTextSkinView) customView.findViewById(R.id.tv_video_tip);
        mRgVideo = (RadioGroup) customView.findViewById(R.id.rg_video);
        // These lookups go through the dialog rather than customView, so they work only because
        // setContentView above has already attached the layout.
        mRlDownload = findViewById(R.id.rl_download);
        mRlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        mParabola = (ParabolaView) findViewById(R.id.iv_parabola_dialog);
        mIvClose = (ImageView) customView.findViewById(R.id.iv_close);
        lLOption = (LinearLayout) findViewById(R.id.ll_option);
        lLData = (LinearLayout) findViewById(R.id.ll_data);
        mTvClear = findViewById(R.id.tv_clear);
        mRv = (CustomRecyclerView) findViewById(R.id.rv);

        mR1 = (GradientTextSkinView) customView.findViewById(R.id.rb_one);
        mR2 = (GradientTextSkinView) customView.findViewById(R.id.rb_two);
        mR3 = (GradientTextSkinView) customView.findViewById(R.id.rb_three);
        mR4 = (GradientTextSkinView) customView.findViewById(R.id.rb_four);
        mR5 = (GradientTextSkinView) customView.findViewById(R.id.rb_five);
        mR6 = (GradientTextSkinView) customView.findViewById(R.id.rb_six);
        mR7 = (GradientTextSkinView) customView.findViewById(R.id.rb_seven);

        mR1.setOnClickListener(this);
        mR2.setOnClickListener(this);
        mR3.setOnClickListener(this);
        mR4.setOnClickListener(this);
        mR5.setOnClickListener(this);
        mR6.setOnClickListener(this);
        mR7.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvDownlaod.setOnClickListener(this);
        lLData.setOnClickListener(this);
        mTvClear.setOnClickListener(this);

    }
    /**
     * Must run after init_dialog has found the views and before any chip click, because
     * setCurrentQuality iterates mRadios, which addRadioGroup creates.
     */
    public void initBatchDialog(){
        initTitle();
        addRadioGroup();
        setDefaultQuality();
    }
    private void initTitle(){
        mTitleView.setTitleBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        mTitleView.setBackIcon(R.drawable.down_arrow_black2, 0, 0, 0);
        mTitleView.setTitleColor(context.getResources().getColor(android.R.color.black));
        mTitleView.setTitle(context.getResources().getString(R.string.batch_download));
        mTitleView.setBack(false);
        mTitleView.setTitleListener(this);
    }

    /**
     * Creates a new adapter on each call; setBatchListener and showBatchDownload both use
     * mAdapter, so this has to be called before them.
     */
    public void initRv(List<SearchResultEntity> items) {
        mRv.setLayoutManager(new CustomLinearLayoutManager(context));
        mAdapter = new BatchItemAdapter(context, items);
        UIUtil.setRecyclerViewDivider(mRv, 12, 0, 0, 2, android.R.color.transparent, 1);
        mRv.setAdapter(mAdapter);
    }

    public void setBatchListener(BaseQuickAdapter.OnItemChildClickListener listener) {
        mAdapter.setOnItemChildClickListener(listener);
    }

    /**
     * List order sets the index that setCurrentQuality highlights: 0 to 2 are the audio chips
     * 320k, 192k and 128k, and 3 to 6 are the video chips 1080p to 360p, matching the indices
     * passed in onClick.
     */
    private void addRadioGroup() {
        mRadios = new ArrayList<>();
        mRadios.add(mR1);
        mRadios.add(mR2);
        mRadios.add(mR3);
        mRadios.add(mR4);
        mRadios.add(mR5);
        mRadios.add(mR6);
        mRadios.add(mR7);
    }

    /**
     * Paints the chip at index with the theme's primary color and white text and greys out all the
     * others, then stores quality. An index outside 0 to 6 leaves every chip grey but still stores
     * the quality.
     */
    private void setCurrentQuality(String quality, int index) {
        int colorPrimary = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary);
        for (int i = 0; i < mRadios.size(); i++) {
            final GradientTextSkinView radio = mRadios.get(i);
            if (index == i) {
                radio.setGradientColor(colorPrimary);
                radio.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                radio.setGradientColor(context.getResources().getColor(R.color.color_f5f5f5));
                radio.setTextColor(context.getResources().getColor(R.color.color_585858));
            }
        }
        mQuality = quality;
    }

    /**
     * Case-insensitive mapping from an audio quality to its chip index. For example, "192k" gives
     * 1. Anything other than 320K or 192K, including a video value such as "720p", falls back to
     * 2, the 128k chip.
     */
    private int getDefaultIndex(String quality) {
        if (quality.equalsIgnoreCase("320K")) return 0;
        if (quality.equalsIgnoreCase("192K")) return 1;
        return 2;
    }

    /**
     * True only for the three audio chip values, ignoring case; null or empty returns false before
     * any comparison.
     */
    private boolean isAudioQuality(String quality) {
        if (TextUtils.isEmpty(quality)) return false;
        if (quality.equalsIgnoreCase("320K")) return true;
        if (quality.equalsIgnoreCase("192K")) return true;
        if (quality.equalsIgnoreCase("128K")) return true;
        return false;
    }

    public String getQuality() {
        return mQuality;
    }

    public String getType() {
        return mType;
    }

    /**
     * Hides the options row for the two platforms named below, and hides the video tip and chips
     * for the three audio-only sites. For those sites a previously chosen video quality such as
     * "1080p" fails isAudioQuality, so the default is restored; an audio choice such as "192k" is
     * kept as it is. The adapter is notified so the list given to initRv is redrawn before
     * showing.
     */
    public void showBatchDownload(String title, String siteName, List<SearchResultEntity> items) {
        mTvTitle.setText(title);
        if (StringUtil.isPlatform(siteName, "instagram") ||
                StringUtil.isPlatform(siteName, "erome")) {
            lLOption.setVisibility(View.GONE);
        } else {
            lLOption.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isJamendo(siteName) || StringUtil.is4Shared(siteName) || StringUtil.isSoundClound(siteName)) {
            mVideoTip.setVisibility(View.GONE);
            mRgVideo.setVisibility(View.GONE);
            // mType is reset together with the quality, so both describe audio after the reset.
            if (!isAudioQuality(mQuality)) {
                setDefaultQuality();
                mType = "music";
            }
        } else {
            mVideoTip.setVisibility(View.VISIBLE);
            mRgVideo.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        show();
    }

    /**
     * Changes only the quality and the highlighted chip, not mType; the caller has to keep mType
     * in step, as showBatchDownload does.
     */
    public void setDefaultQuality() {
        mQuality = LinkApplication.getApplication().getDefaultQuality();
        int index = getDefaultIndex(mQuality);
        setCurrentQuality(mQuality, index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rb_one:
                // Every chip case stores its quality string and chip index together, then sets the
                // media type that goes with that chip.
                setCurrentQuality("320k", 0);
                mType = "music";
                break;
            case R.id.rb_two:
                setCurrentQuality("192k", 1);
                mType = "music";
                break;
            case R.id.rb_three:
                setCurrentQuality("128k", 2);
                mType = "music";
                break;
            case R.id.rb_four:
                setCurrentQuality("1080p", 3);
                mType = "video";
                break;
            case R.id.rb_five:
                setCurrentQuality("720p", 4);
                mType = "video";
                break;
            case R.id.rb_six:
                setCurrentQuality("480p", 5);
                mType = "video";
                break;
            case R.id.rb_seven:
                setCurrentQuality("360p", 6);
                mType = "video";
                break;
            case R.id.rl_parent:
                dismiss();
                break;
            case R.id.tv_clear:
                // Clear is reported through onCancel, and the sheet stays open afterwards.
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_download:
                // Without a network a toast is shown and the listener is not called, so nothing
                // starts and the sheet stays open.
                if (!NetWorkUtils.isNetAvaliable(context)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.error_please_check_network), 0);
                    return;
                }
                if (onSubmitListener != null) {
                    // Hands the parabola view and the download and parent layouts to the listener;
                    // the sheet is not dismissed here.
                    onSubmitListener.onSubmit(mParabola, mRlDownload, mRlParent);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mParabola.removeAllParabola();
    }

    @Override
    public void onTitleLeft() {
        dismiss();
    }

    @Override
    public void onTitleRight(int titleMoreIndex) {

    }
}
