/*
 * Hosts the library screen: a three-page pager (downloads, music, video) driven by a segmented tab
 * row, plus a title bar that swaps to a batch-select bar, a speed-up strip, a download
 * pause/resume and task-count bar, and a banner that shows either image entries or a Unity Ads
 * banner. The host constructs it from XML, calls init(activity) to inflate and wire the chrome,
 * then calls setActivity to build the pages; most other methods dereference those pages. The
 * current page is held in mCurView as one of three bit values, and tab clicks, pager swipes, batch
 * selection, deletion and back handling all dispatch on it. Banner and speed-up visibility is
 * recomputed through updateBanners whenever the page changes.
 */
package com.belritra.okmusi.view.library;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.NonScrollViewPager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.BatchSelectTitleView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.LibraryTitleSkinView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.ConfirmDeleteLibraryDialog;
import com.belritra.okmusi.dialog.LibraryOptionDialog;
import com.belritra.okmusi.dialog.SelectDownloadTaskDialog;
import com.belritra.okmusi.dialog.SelectQualityFragmentDialog;
import com.belritra.okmusi.dialog.TaskUpgradeProDialog;
import com.belritra.okmusi.download.FileDownloadManager;
import com.belritra.okmusi.download.FileDownloadService;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BehaviorBean;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.banner.adapter.ImageAdapter;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.base.KyoBaseActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.net.receiver.NetConnetcedReceiver;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives title-bar callbacks (onTitleRight), SpeedUp countdown callbacks, item-selection
 * callbacks from the pages and network-retry callbacks, and registers itself with each of those
 * sources.
 */
public class LibraryLayoutViewNeo extends RelativeLayout implements CustomTitleSkinView.TitleListener, SpeedUp.SpeedUpListener, BaseLibraryView.OnItemSelectListener, NetConnetcedReceiver.NetWorkRetry {
    /**
     * Page ids are distinct bits (1, 2, 4), so checks use mCurView & flag; mCurView holds exactly
     * one of them, or 0 before any page is chosen.
     */
    public static final int LIBARY_DOWNLOADING = 1;
    public static final int LIBRARY_MUSIC = 2;
    public static final int LIBRARY_VIDEO = 4;
    private Context mContext;
    /**
     * Stays 0 until a tab click or pager swipe. With 0 every bit test fails, so selection,
     * deletion and back dispatch do nothing, and changeCurrentTab falls back to downloads.
     */
    private int mCurView = 0;
    private DownloadsView mDownloadingView = null;
    private MusicView mMusicView = null;
    private VideoView mVideoView = null;
    private LibraryTitleSkinView mTitle;
    private ImageAdapter adapter;
    private LibraryPagerAdapter mLibraryPagerAdapter;
    private CustomTextSkinView mDownloadingBtn;
    private CustomTextSkinView mMusicBtn;
    private CustomTextSkinView mVideoBtn;
    private String adsUrl;
    private ImageView mIvCloseAds;
    private ImageView mIvCloseAds2;
    private BatchSelectTitleView mBatchSelectTitle;
    private RelativeLayout rlBanner;
    private RelativeLayout rlBannerParent;
    private RelativeLayout rlBanner2;
    private List<BroadcastEntity> banners;
    private Banner banner;
    private NonScrollViewPager mViewPager;
    /**
     * Any value other than -1 makes backPressed report the press as consumed before asking a page.
     */
    private int back_code = -1;
    /**
     * Filled by initViewPager in tab order: index 0 downloads, 1 music, 2 video. Pager positions
     * and setCurrentTab positions rely on that order.
     */
    private List<View> mViews;

    /**
     * Serves the three prebuilt page views and never inflates, so the same instances are added to
     * and removed from the container as the pager scrolls; it keeps only a weak reference to the
     * layout.
     */
    static private class LibraryPagerAdapter extends PagerAdapter {
        private List<View> mViews;
        private WeakReference<LibraryLayoutViewNeo> layoutWeakReference;

        public LibraryPagerAdapter(List<View> mViews, LibraryLayoutViewNeo libraryLayoutViewNeo) {
            this.mViews = mViews;
            layoutWeakReference = new WeakReference<>(libraryLayoutViewNeo);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mView = mViews.get(position);
            container.addView(mView);
            return mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private BannerEntity bannerEntity;
    private Activity mActivity;
    private String bannerUrl;
    private LinearLayout llDownloadingDelete;
    private CustomTextSkinView tabDelete;
    private CustomTextSkinView tabCancel;
    private OnBatchSelectListener listener;
    /**
     * True while batch selection is open. Tab clicks pass !batchMode, so the tab row stays
     * disabled and greyed if the page is switched programmatically during selection.
     */
    private boolean batchMode;
    /**
     * Snapshot of the current page's selection, rebuilt by showSelectData; the delete dialog's
     * item count reads it.
     */
    private List<BaseMultiEntity> mSelectData;
    /**
     * Same order as the pager pages; filled by initLibraryTabs.
     */
    private List<View> tabs = new ArrayList<>();
    private CustomTextSkinView mTvCount;
    private RelativeLayout rlSpeedUp;
    private CustomTextSkinView mTvSpeedUp;
    private CustomTextSkinView tvSpeedUpBtn;
    private TextView tvSpeedProBtn;
    /**
     * Lets the host suppress the speed-up strip; updateBanners and closeBatchMode read it in
     * non-pro mode.
     */
    private boolean isShowSpeed = true;
    private LinearLayout llDownloadSet;
    private LinearLayout llDownloadResume;
    private LinearLayout llDownloadPause;
    private LinearLayout llDownloadTask;
    private TextView tvDownloadTaskNum;
    private FileDownloadService fileDownloadService;
    private boolean flag;
    private PlayerServicePlus playerService;

    public LibraryLayoutViewNeo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Runs once after construction: it inflates layout_library into this view, binds views, sets
     * localized tab labels and wires click handlers. The activity passed here is captured by the
     * handlers and must be both a BaseLinkActivity and a KyoBaseActivity, because both casts are
     * applied to it.
     */
    public void init(Activity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_library, this);
        mTitle = (LibraryTitleSkinView) findViewById(R.id.title_view);
        mBatchSelectTitle = (BatchSelectTitleView) findViewById(R.id.batch_select_title);
        mDownloadingBtn = (CustomTextSkinView) findViewById(R.id.library_downloadbtn);
        mMusicBtn = (CustomTextSkinView) findViewById(R.id.library_musicbtn);
        mVideoBtn = (CustomTextSkinView) findViewById(R.id.library_videobtn);


        mIvCloseAds = (ImageView) findViewById(R.id.iv_close);
        mIvCloseAds2 = (ImageView) findViewById(R.id.iv_close2);

        mTvCount = (CustomTextSkinView) findViewById(R.id.tv_unread);
        rlBanner = (RelativeLayout) findViewById(R.id.rl_banner);
        rlBannerParent = (RelativeLayout) findViewById(R.id.rl_banner_parent);
        rlBanner2 = (RelativeLayout) findViewById(R.id.rl_banner2);
        rlSpeedUp = (RelativeLayout) findViewById(R.id.rl_speed_up);
        mTvSpeedUp = (CustomTextSkinView) findViewById(R.id.tv_speed_up);
        tvSpeedUpBtn = (CustomTextSkinView) findViewById(R.id.tv_speed_up_btn);
        tvSpeedProBtn = findViewById(R.id.tv_speed_pro_btn);
        banner = (Banner) findViewById(R.id.banner);

        mViewPager = findViewById(R.id.view_pager);

        llDownloadingDelete = findViewById(R.id.ll_downloading_delete);
        tabDelete = (CustomTextSkinView) findViewById(R.id.tab_delete);
        tabCancel = (CustomTextSkinView) findViewById(R.id.tab_cancel);

        llDownloadSet = findViewById(R.id.ll_download_set);
        llDownloadResume = findViewById(R.id.ll_download_resume);
        llDownloadPause = findViewById(R.id.ll_download_pause);
        llDownloadTask = findViewById(R.id.ll_download_task);
        tvDownloadTaskNum = findViewById(R.id.tv_download_task_num);


        // Labels come from MultiLanguages using the app's chosen language, not a plain resource
        // lookup.
        mDownloadingBtn.setText(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.downloads));
        mMusicBtn.setText(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.tab_music));
        mVideoBtn.setText(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.tab_video));


        mDownloadingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadingBtnClicked();
            }
        });

        mMusicBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicBtnClicked();
            }
        });

        mVideoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoBtnClicked();
            }
        });

        mIvCloseAds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity) activity).showRemoveAdDiaolg("library_");
            }
        });

        mIvCloseAds2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity) activity).showRemoveAdDiaolg("library_");
            }
        });

        tvSpeedUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click is logged before the early return, so taps during an active speed-up
                // are still counted.
                String key = DataTrace.getAppendDataTrace("banner_", "speedup_click");
                DataTrace.dataTrace(activity, key, null);
                if (SpeedUp.getInstance().isSpeedUp()) {
                    return;
                }
                // When SpeedUp reports that no ad can be loaded, the limit event is logged and the
                // speed-up dialog is shown; otherwise the activity loads the speed-up ad.
                if (!SpeedUp.getInstance().canLoadSpeedAds()) {
                    String key2 = DataTrace.getAppendDataTrace("limit_", "speedup_show");
                    DataTrace.dataTrace(activity, key2, null);
                    ((BaseLinkActivity) activity).showSpeedUpDialog();
                } else {
                    ((BaseLinkActivity) activity).loadDownloadSpeedAds();
                }
            }
        });
        tvSpeedProBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps, so one tap opens one price page.
                if (!DoubleClickUtils.isFastClick()) {
                    String key = DataTrace.getAppendDataTrace("limit_", "speedup_click");
                    DataTrace.dataTrace(activity, key, null);
                    IntentHelper.toPriceSchema(activity, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
                }
            }
        });
        //删除 取消
        tabCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel in the delete bar leaves batch mode the same way title code 40 does.
                closeBatchMode();
            }
        });


        // Pausing all goes through three manager calls, then the pause button is swapped for
        // resume. The stored pause-all flag is what init reads later to restore the same button.
        // If the manager is null, only the buttons swap.
        llDownloadPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    FileDownloadManager.getInstance(mActivity).pauseAll(true);
                    FileDownloadManager.getInstance(mActivity).setBtnPauseAll(true);
                    FileDownloadManager.getInstance(mActivity).pauseOrStartAll(true);
                }
                llDownloadPause.setVisibility(GONE);
                llDownloadResume.setVisibility(VISIBLE);
            }
        });

        // Mirrors the pause handler with false and shows the pause button again.
        llDownloadResume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    FileDownloadManager.getInstance(mActivity).pauseAll(false);
                    FileDownloadManager.getInstance(mActivity).setBtnPauseAll(false);
                    FileDownloadManager.getInstance(mActivity).pauseOrStartAll(false);
                }
                llDownloadPause.setVisibility(VISIBLE);
                llDownloadResume.setVisibility(GONE);
            }
        });


        // Needs mActivity, set by setActivity or setmActivity, because the dialog is built with
        // it.
        llDownloadTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastClick()) {
                    if (mActivity != null) {
                        showLibraryDownloadTaskDialog();
                    }
                }
            }
        });


        // The back title is white in night mode and black otherwise; night mode holds when the
        // stored key equals the string NIGHT_MODE.
        if (SharedPreferencesUtils.getKey(mContext, "NIGHT_MODE").equals("NIGHT_MODE")) {
            mTitle.setBackTitleColor(getResources().getColor(android.R.color.white));
        } else {
            mTitle.setBackTitleColor(getResources().getColor(android.R.color.black));
        }
        mTitle.setBackTitle(MultiLanguages.getLanguageString(mContext, MultiLanguages.getAppLanguage(mContext), R.string.title_library));
        mTitle.hideBack(true);
        mTitle.setTitleListener(this);
        mBatchSelectTitle.setTitleListener(this);

        initLibraryTabs();

        // With immersive status bars, both title bars get status-bar height and padding, since
        // either one may be visible depending on batch mode.
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(getContext(), mTitle.getTitleBar());
            StatusBarUtils.setHeightAndPadding(getContext(), mBatchSelectTitle.getTitleBar());
        }
        // Registers for network callbacks. onNetReConnect then touches all three pages, so
        // setActivity must have built them by the time the network returns.
        NetConnetcedReceiver.addNetWorkRetryListener(this);
        initBanner();

        // Restores which of pause/resume is shown from the manager's stored state.
        if (FileDownloadManager.getInstance(activity).isBtnPauseAll()) {
            llDownloadPause.setVisibility(GONE);
            llDownloadResume.setVisibility(VISIBLE);
        } else {
            llDownloadPause.setVisibility(VISIBLE);
            llDownloadResume.setVisibility(GONE);
        }

        // updateDownloadTaskNum does nothing while mActivity is still null; setActivity calls it
        // again once the activity is known.
        updateDownloadTaskNum();
        updateDownloadPauseState();
    }

    /**
     * Stores start as a decimal string in RecordsDao under the speedUpFirstTimeBtn key.
     */
    private void initSpeedUpBtnTime(long start) {
        RecordsDao mRecordsDao = RecordsDao.getInstance(LinkApplication.getApplication(), "speedUpFirstTimeBtn");
        mRecordsDao.addOrRecords("speedUpFirstTimeBtn", String.valueOf(start), "", "", "speedUpFirstTimeBtn");
    }


    /**
     * Sets the activity only, without building pages as setActivity does.
     */
    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private void initLibraryTabs() {
        tabs.clear();
        tabs.add(mDownloadingBtn);
        tabs.add(mMusicBtn);
        tabs.add(mVideoBtn);
    }

    /**
     * Works in two passes. First every tab gets its enabled state and a base colour (primary when
     * enabled, grey when disabled); then the tab at position is restyled as active with white
     * text. Example: position 1 with enable false gives grey, disabled downloads and video tabs,
     * and a music tab with the disabled active middle background and white text.
     */
    private void setCurrentTab(int position, boolean enable) {
        for (int i = 0; i < tabs.size(); i++) {
            CustomTextSkinView tab = (CustomTextSkinView) tabs.get(i);
            tab.setEnabled(enable);
            if (enable) {
                tab.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tab.setTextColor(getResources().getColor(R.color.color_9c9c9c));
            }
        }

        if (!enable) {
            setTabsDisable(position);
        } else {
            setTabsEnable(position);
        }
    }

    /**
     * The backgrounds form a segmented control of left-rounded, square middle and right-rounded
     * pieces, each with an active variant; these are the disabled variants used in batch mode.
     * Positions outside 0 to 2 leave the backgrounds unchanged.
     */
    private void setTabsDisable(int position) {
        switch (position) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active_disable);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Same layout as setTabsDisable, using the enabled drawables.
     */
    private void setTabsEnable(int position) {
        switch (position) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Builds fresh page views from mActivity on every call, so mActivity must be set first;
     * setActivity calls it. A swipe selects the page, restyles the tabs as enabled and recomputes
     * the banners.
     */
    private void initViewPager() {
        mViews = new ArrayList<>();
        mDownloadingView = new DownloadsView(mActivity);
        mMusicView = new MusicView(mActivity);
        mVideoView = new VideoView(mActivity);
        mViews.add(mDownloadingView);
        mViews.add(mMusicView);
        mViews.add(mVideoView);
        mLibraryPagerAdapter = new LibraryPagerAdapter(mViews, this);
        mViewPager.setAdapter(mLibraryPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentView(position);
                setCurrentTab(position, true);
                // updateBanners sets llDownloadSet and the speed-up strip from the mCurView that
                // was just set.
                updateBanners(banners);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swiping is on by default; openBatchMode turns it off and closeBatchMode turns it back
        // on.
        mViewPager.setScrollable(true);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Maps pager positions 0, 1 and 2 to the bit values 1, 2 and 4; other positions leave mCurView
     * unchanged.
     */
    private void setCurrentView(int position) {
        switch (position) {
            case 0:
                mCurView = LIBARY_DOWNLOADING;
                break;
            case 1:
                mCurView = LIBRARY_MUSIC;
                break;
            case 2:
                mCurView = LIBRARY_VIDEO;
                break;
        }
    }

    /**
     * Starts with an empty list shared by the field and the ImageAdapter, so updateBanners never
     * meets a null list unless a caller passes one. Clicks look up the entity by position in
     * banners and hand it to the activity, so mActivity must be a BaseLinkActivity by then.
     */
    public void initBanner() {
        banners = new ArrayList<>();
        adapter = new ImageAdapter(banners);
        adapter.setScaleXY(true);
        banner.setAdapter(adapter)
                .setIndicator(new CircleIndicator(getContext()))
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        BroadcastEntity entity = banners.get(position);
                        ((BaseLinkActivity) mActivity).bannerClick(entity, "library_");
                    }
                });

        // The banner rotates every 5000 ms; indicator dots are 5 dp square, 6 dp apart and 8 dp
        // from the right edge.
        banner.setLoopTime(5000);
        banner.setIndicatorWidth(PixelUtils.dp2px(getContext(), 5), PixelUtils.dp2px(getContext(), 5));
        banner.setIndicatorSpace(PixelUtils.dp2px(getContext(), 6));
        ViewGroup.MarginLayoutParams ms = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
        ms.rightMargin = PixelUtils.dp2px(getContext(), 8);
        banner.getIndicator().getIndicatorView().setLayoutParams(ms);
    }

    /**
     * Recomputes the bottom chrome for the current page. The pause-bar visibility set here is
     * overridden by updateDownloadPauseState whenever the download manager is available. Non-pro
     * users get the speed-up strip (downloads page only, and only with isShowSpeed set), fresh
     * countdown text and a banner load; pro users get all three areas hidden. list must be
     * non-null, since loadBanner calls isEmpty on it.
     */
    public void updateBanners(List<BroadcastEntity> list) {
        banners = list;
        llDownloadSet.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? VISIBLE : GONE);
        updateDownloadPauseState();
        if (!LinkApplication.getApplication().isPro()) {
            if (isShowSpeed) {
                rlSpeedUp.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? View.VISIBLE : View.GONE);
            } else {
                rlSpeedUp.setVisibility(GONE);
            }
            long downloadSpeedCuntDown = SpeedUp.getInstance().getCountDownTime();
            setCountDownText(downloadSpeedCuntDown);
            loadBanner(list);
        } else {
            rlBannerParent.setVisibility(View.GONE);
            rlBanner.setVisibility(View.GONE);
            rlSpeedUp.setVisibility(GONE);
        }
    }

    public void setShowSpeed(boolean showSpeed) {
        isShowSpeed = showSpeed;
    }

    /**
     * Shows 1 when IS_MULTITHREADING is unset or "0", and the multi_max string for any other
     * stored value.
     */
    public void updateDownloadTaskNum() {
        if (mActivity != null) {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING")) || "0".equals(SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING"))) {
                tvDownloadTaskNum.setText("1");
            } else {
                tvDownloadTaskNum.setText(mActivity.getString(R.string.multi_max));
            }
        }
    }

    /**
     * When the manager exists, the pause/resume bar shows only on the downloads page (mCurView ==
     * 1) and only while the manager holds at least one download. For example, the music page with
     * five downloads hides it.
     */
    public void updateDownloadPauseState() {
        if (FileDownloadManager.getInstance(mActivity) != null) {
            if (FileDownloadManager.getInstance(mActivity).getDownloads() != null && FileDownloadManager.getInstance(mActivity).getDownloads().size() > 0 && mCurView == 1) {
                llDownloadSet.setVisibility(VISIBLE);
            } else {
                llDownloadSet.setVisibility(GONE);
            }
        }
    }

    /**
     * Only the first entry decides the mode. If its click type is Unity, the Unity banner is
     * loaded; otherwise every entry goes to the image adapter. Both paths hide rlBannerParent and
     * rlBanner, and an empty list returns before touching any view.
     */
    private void loadBanner(List<BroadcastEntity> bannerEntities) {

        if (bannerEntities.isEmpty()) {
            return;
        }
        BroadcastEntity topAnnBean = bannerEntities.get(0);
        if (topAnnBean != null) {
            if (BehaviorBean.isUnity(topAnnBean.getBehavior().getClickType())) {
                rlBannerParent.setVisibility(View.GONE);
                rlBanner.setVisibility(View.GONE);
                loadUnityAds();
            } else {
                rlBannerParent.setVisibility(View.GONE);
                rlBanner.setVisibility(View.GONE);
                adapter.updateData(bannerEntities);
            }

        }

    }

    /**
     * Runs only once UnityAds is initialized and while rlBanner2 has no child, so no second banner
     * is created while one is still attached. The banner is as wide as the screen and dp75 tall.
     */
    private void loadUnityAds() {
        if (mActivity == null) {
            return;
        }
        if (UnityAds.isInitialized()) {
            if (rlBanner2.getChildCount() == 0) {
                BannerView bottomBanner = new BannerView(mActivity, "banner_library", new UnityBannerSize(PixelUtils.getScreenWidth(mActivity), (int) mActivity.getResources().getDimension(R.dimen.dp75)));
                bottomBanner.load();
                bottomBanner.setListener(new BannerView.IListener() {
                    @Override
                    public void onBannerLoaded(BannerView bannerView) {
                        // The container and close icon become visible only after a successful
                        // load, and are hidden again on failure.
                        rlBanner2.setVisibility(VISIBLE);
                        mIvCloseAds2.setVisibility(VISIBLE);
                        DataTrace.formatDataTrace("ad_banner_%s_show", "library", null);
                    }

                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        DataTrace.formatDataTrace("ad_banner_%s_click", "library", null);
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                        rlBanner2.setVisibility(GONE);
                        mIvCloseAds2.setVisibility(GONE);
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView bannerView) {

                    }
                });
                rlBanner2.removeAllViews();
                rlBanner2.addView(bottomBanner);
            }
        }
    }


    public void updateTab(BannerEntity entity) {
        bannerEntity = entity;
        Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
    }

    public BannerEntity getBannerEntity() {
        Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
        return bannerEntity;
    }

    /**
     * Hides the banner and speed-up areas without clearing banners, so recoveryBanner can reload
     * them.
     */
    public void hideBanner() {
        Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
        rlBanner.setVisibility(View.GONE);
        rlSpeedUp.setVisibility(GONE);
        rlBannerParent.setVisibility(View.GONE);
    }

    /**
     * Shows the speed-up strip on the downloads page without checking pro status or isShowSpeed,
     * then reloads banners if any are held.
     */
    public void recoveryBanner() {
        Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
        rlSpeedUp.setVisibility((mCurView & LIBARY_DOWNLOADING) != 0 ? View.VISIBLE : View.GONE);
        if (banners != null && !banners.isEmpty()) {
            loadBanner(banners);
        }
    }

    public DownloadsView getDownloadsView() {
        Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
        return mDownloadingView;
    }

    /**
     * Registers the downloads adapter with the service for progress and operation events, makes
     * the service the link parse listener, then loads download data. If setActivity has not built
     * the pages yet, only the service reference is stored.
     */
    public void bindDownloadService(FileDownloadService activityFileDownloadService) {
        this.fileDownloadService = activityFileDownloadService;
        if (mDownloadingView != null) {
            fileDownloadService.addDownloadListener(mDownloadingView.getDownloadsAdapter());
            fileDownloadService.addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            LinkMobileUtil.get().setParseListener(activityFileDownloadService);
            mDownloadingView.getData();
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }
    }


    /**
     * Same wiring as bindDownloadService but against FileDownloadManager; does nothing before
     * setActivity builds the pages.
     */
    public void getData() {
        if (mDownloadingView != null) {
            FileDownloadManager.getInstance(mActivity).addDownloadListener(mDownloadingView.getDownloadsAdapter());
            FileDownloadManager.getInstance(mActivity).addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            mDownloadingView.getData();
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
            Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
        }
    }


    /**
     * Detaches the downloads adapter's progress listener from the manager; the pages must already
     * be built.
     */
    public void removeDownloadListener() {
        Log.d("LibraryLayoutViewNeo", "updateTab: 执行了这里");
        if (FileDownloadManager.getInstance(mActivity) != null)
            FileDownloadManager.getInstance(mActivity).removeDownloadListener(mDownloadingView.getDownloadsAdapter());
    }

    /**
     * Must be called before any page-dependent method. It builds the pager pages through
     * initViewPager, gives each page the activity, sets this view as item-select listener and
     * parent, and subscribes to SpeedUp countdowns. Each call rebuilds the pages and adapter;
     * removeSpeedUpListener undoes the subscription.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
        initViewPager();
        mMusicView.setActivity(activity);
        mVideoView.setActivity(activity);
        mDownloadingView.setActivity(activity);
        mMusicView.setListener(this);
        mVideoView.setListener(this);
        mDownloadingView.setListener(this);
        mDownloadingView.setParentView(this);
        mMusicView.setParentView(this);
        mVideoView.setParentView(this);
        SpeedUp.getInstance().addSpeedUpListener(this);
        updateDownloadTaskNum();
    }

    public void setBack(boolean isBack) {
        mTitle.setBack(isBack);
    }

    /**
     * The video page receives no player service.
     */
    public void setPlayerService(PlayerServicePlus playerService1) {
        mMusicView.setPlayerService(playerService1);
        mDownloadingView.setPlayerService(playerService1);
    }


    public void initPlayer() {
        mTitle.initPlayer();
    }

    public void refreshPlayState() {
        mTitle.refreshPlayState();
    }

    public void removePlaylistener() {
        mMusicView.removePlaylistener();
        mDownloadingView.removePlaylistener();
    }

    /**
     * Order matters here: switchView must set mCurView before changeTabSelector, which reads it to
     * pick the pager item and the active tab. The banner refresh is posted, so it runs after the
     * page change.
     */
    private void onDownloadingBtnClicked() {

        switchView(LIBARY_DOWNLOADING);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(0);
    }

    private void onMusicBtnClicked() {
        switchView(LIBRARY_MUSIC);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(1);
    }

    private void onVideoBtnClicked() {
        switchView(LIBRARY_VIDEO);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(2);
    }

    /**
     * Takes the bit ids (1, 2, 4), not pager positions; any other value does nothing. Example: 4
     * opens the video page at position 2.
     */
    public void switchToViewItem(int index) {
        switch (index) {
            case LIBARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    public void showBack() {
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
    }

    public void switchToDownloads() {
        onDownloadingBtnClicked();
    }

    private void switchView(int view) {
        mCurView = view;
        // Posted to the view's message queue, so the refresh runs with the new mCurView after the
        // current click handling finishes.
        post(new Runnable() {
            @Override
            public void run() {
                updateBanners(banners);
            }
        });
    }

    /**
     * Routes the same way as switchToViewItem.
     */
    public void switchToViewItemWithBack(int index) {
        switch (index) {
            case LIBARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    /**
     * Re-applies the current page's tab click, which also restyles the tabs according to
     * batchMode. With no page chosen yet, it opens downloads.
     */
    public void changeCurrentTab() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            onDownloadingBtnClicked();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            onMusicBtnClicked();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            onVideoBtnClicked();
        } else {
            onDownloadingBtnClicked();
        }
    }

    /**
     * The null checks let this run before setActivity; mTitle comes from init.
     */
    public void refreshStatus() {
        if (mMusicView != null)
            mMusicView.notifyAdapter();
        if (mDownloadingView != null)
            mDownloadingView.onNotifyDataSetChange();
        mTitle.refreshPlayState();
    }

    public void clearPlay() {
        mTitle.clearPlay();
    }

    /**
     * Playlist caches are refreshed before refreshStatus redraws the adapters.
     */
    public void refreshPlayCache() {
        if (mMusicView != null)
            mMusicView.updatePlaylistCache();
        if (mDownloadingView != null)
            mDownloadingView.updatePlaylistCache();
        refreshStatus();
    }

    public void refreshAllLibrary() {
        if (mMusicView != null)
            mMusicView.notifyAdapter();
        if (mDownloadingView != null)
            mDownloadingView.onNotifyDataSetChange();
        if (mVideoView != null) {
            mVideoView.notifyAdapter();
        }
    }

    public void refreshLibraryDownloadBannerAD() {
        if (mDownloadingView != null) {
            mDownloadingView.hideDownloadBannerAD();
        }
    }

    public void onLastMusicDelete() {
        if (mMusicView != null)
            mMusicView.onLastPlayMusicDelete();
    }

    public void notifyMusic() {
        if (mMusicView != null)
            mMusicView.notifyAdapter();
    }

    /**
     * Returns true when the press was consumed. The current page decides; with mCurView 0 the
     * press is not consumed.
     */
    public boolean backPressed() {
        if (back_code != -1)
            return true;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            return mDownloadingView.backPressed();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.backPressed();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.backPressed();
        }
        return false;
    }

    public void setAdsUrl(String url) {
        adsUrl = url;
    }

    public void setBannerUrl(String url) {
        bannerUrl = url;
    }

    /**
     * Counts from 1 to 99 show as digits at 10sp, larger counts show "99+" at 8sp, and zero or
     * negative hides the badge. Example: 150 shows "99+".
     */
    public void showUnReadMsg(int unreadNum) {
        if (unreadNum <= 0) {
            mTvCount.setVisibility(GONE);
        } else {
            if (unreadNum <= 99) {
                mTvCount.setTextSize(10);
                mTvCount.setText("" + unreadNum);
            } else {
                mTvCount.setTextSize(8);
                mTvCount.setText("99+");
            }
            mTvCount.setVisibility(VISIBLE);
        }
    }


    public void playFile(LibraryFileItem fileItem) {
        // 1 = music, 2 = video
        if (fileItem.getDownloadedFileType() == 1) {
            // Music items play as a single track and then open the player screen; other type
            // values match neither branch and do nothing.
            mMusicView.playSingle(fileItem, false);
            IntentHelper.showMusicPlayer(mActivity);
        }
        if (fileItem.getDownloadedFileType() == 2) {
            mVideoView.playVideo(fileItem, true);
        }
    }

    public interface OnBatchSelectListener {
        void onBatchSelect(boolean batch);
    }

    /**
     * Dispatches on codes from the two title bars: 1 search, 2 open batch mode, 40 close it, 50
     * and 60 select or clear all and refresh the count, 70 confirm delete, 4 player screen, 3
     * options dialog. Unknown codes are ignored.
     */
    @Override
    public void onTitleRight(int resId) {
        switch (resId) {
            case 1:
                IntentHelper.toSearchFile(mActivity);
                break;
            case 2:
                openBatchMode();
                break;
            case 40:
                closeBatchMode();
                break;
            case 50:
                allSelect(true);
                showSelectData();
                break;
            case 60:
                allSelect(false);
                showSelectData();
                break;
            case 70:
                ConfirmDeleteLibraryDialog confirmDeleteLibraryDialog = new ConfirmDeleteLibraryDialog(mActivity);
                confirmDeleteLibraryDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... obj) {
                        // The remember checkbox persists the choice: checked stores
                        // DELETE_LOCAL_FILE, unchecked stores an empty string. The value is read
                        // back below to decide whether files on disk are deleted too.
                        SharedPreferencesUtils.setKey(mActivity, "DELETE_LOCAL_FILE", confirmDeleteLibraryDialog.isRemember() ? "DELETE_LOCAL_FILE" : "");

                        if (getSelectData() != null && mDownloadingView.getList() != null) {
                            // When every item of the downloads list is selected it is cleared in
                            // one step. This applies only when the downloads page is current.
                            if ((mCurView & LIBARY_DOWNLOADING) != 0 && mDownloadingView.getList().size() == getSelectData().size()) {
                                mDownloadingView.notifyClearAll();
                            }
                        }

                        // Deletes the current page's selection, then code 40 leaves batch mode.
                        // Example: with remember unchecked the flag reads false, so only the list
                        // entries are removed.
                        deleteSelectData(SharedPreferencesUtils.getKey(mActivity, "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE"));
                        onTitleRight(40);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The count comes from mSelectData as last rebuilt by showSelectData.
                confirmDeleteLibraryDialog.showDialog("Delete " + mSelectData.size() + " items");
                break;
            case 4:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 3:
                LibraryOptionDialog mLibraryOptionDialog = new LibraryOptionDialog(mActivity);
                mLibraryOptionDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... obj) {
                        // obj[0] carries the chosen option id as an Integer.
                        int clickType = (int) obj[0];
                        switch (clickType) {
                            //音乐默认保存硬盘路径
                            case 5:
                                LocalFolderUpgrade.Instance().setlectNewLocation(mActivity, true);
                                break;
                            //视频默认格式
                            case 6:
                                initSelectLibraryQualityDialog();
                                break;
                            //下载任务数量
                            case 7:
                                showLibraryDownloadTaskDialog();
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                mLibraryOptionDialog.showDialog();
                break;
        }
    }

    /**
     * Only the chosen quality is stored, under DEFAULT_QUALITY; the type is not kept. The dialog
     * is shown only when mActivity is a MainActivity or a LibraryActivity, using the matching
     * fragment manager.
     */
    private void initSelectLibraryQualityDialog() {
        if (mActivity != null) {
            SelectQualityFragmentDialog mSelectQualityFragmentDialog = new SelectQualityFragmentDialog();
            mSelectQualityFragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
                @Override
                public void OnQualityAndType(String quality, String type) {
                    SharedPreferencesUtils.setKey(mActivity, "DEFAULT_QUALITY", quality);

                }
            });

            if (mActivity instanceof MainActivity) {
                mSelectQualityFragmentDialog.show(MainActivity.Instance().getSupportFragmentManager(), "selectQuality");
            } else if (mActivity instanceof LibraryActivity) {
                mSelectQualityFragmentDialog.show(((LibraryActivity) mActivity).getSupportFragmentManager(), "selectQuality");
            }
        }

    }

    /**
     * Every choice refreshes the task-count label; when the dialog reports needUpgrade, the pro
     * upsell dialog follows.
     */
    private void showLibraryDownloadTaskDialog() {
        SelectDownloadTaskDialog mSelectDownloadTaskDialog = new SelectDownloadTaskDialog(mActivity);
        mSelectDownloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean isSelect, boolean needUpgrade) {
                updateDownloadTaskNum();
                if (needUpgrade) {
                    showTaskProDialog();
                }
            }
        });
        mSelectDownloadTaskDialog.show();
    }

    private void showTaskProDialog() {
        TaskUpgradeProDialog upgradeProDialog = new TaskUpgradeProDialog(mActivity);
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                DataTrace.dataTrace(mActivity, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        upgradeProDialog.showUpgradeProDialog();
    }

    /**
     * Reverses openBatchMode: the normal title returns, swiping is enabled, the listener is told
     * false, the current page leaves batch mode with its selection cleared, and the tabs are
     * re-enabled. The speed-up strip returns for non-pro users with isShowSpeed set, whichever
     * page is current.
     */
    public void closeBatchMode() {
        mTitle.setVisibility(VISIBLE);
        mBatchSelectTitle.setVisibility(GONE);
        mViewPager.setScrollable(true);
        if (listener != null)
            listener.onBatchSelect(false);
        openBatchSelectMode(false);
        allSelect(false);
        changeTabSelector(true);
        llDownloadingDelete.setVisibility(GONE);
        // Both openBatchMode and closeBatchMode pass false to hideBottom.
        MainActivity.Instance().hideBottom(false);
        if (!LinkApplication.getApplication().isPro()) {
            if (isShowSpeed) {
                rlSpeedUp.setVisibility(View.VISIBLE);
            } else {
                rlSpeedUp.setVisibility(GONE);
            }
        } else {
            rlSpeedUp.setVisibility(GONE);
        }

    }

    /**
     * Does nothing when the current page has no items or no page is chosen. Swiping is disabled so
     * the page, and thus mCurView, cannot change while the selection targets it; the tabs are
     * drawn disabled.
     */
    public void openBatchMode() {
        List list = getCurrentList();
        if (list == null || list.isEmpty()) {
            return;
        }
        mTitle.setVisibility(GONE);
        mBatchSelectTitle.setVisibility(VISIBLE);
        mBatchSelectTitle.initBatchOption();
        mViewPager.setScrollable(false);
        openBatchSelectMode(true);
        changeTabSelector(false);
        llDownloadingDelete.setVisibility(GONE);
        MainActivity.Instance().hideBottom(false);
        if (listener != null)
            listener.onBatchSelect(true);
        rlSpeedUp.setVisibility(GONE);
    }

    @Override
    public void onItemSelect() {
        showSelectData();
    }

    /**
     * Rebuilds mSelectData from the current page and updates the bar. The label reads "1 item" for
     * one and "N items" otherwise (for example "0 items" or "3 items"). At 0 the delete action is
     * grey and off, and the all-select state is true whenever anything is selected.
     */
    private void showSelectData() {
        if (mSelectData == null) {
            mSelectData = new ArrayList<>();
        }
        mSelectData.clear();
        mSelectData.addAll(getSelectData());
        int length = mSelectData == null ? 0 : mSelectData.size();
        String selectTag = length > 1 ? length + " items" : length + " item";
        mBatchSelectTitle.setSelectNumText(selectTag);
        mBatchSelectTitle.setDeleteColor(getResources().getColor(length == 0 ? R.color.color_c5c5c5 : R.color.colorPrimary), length > 0);
        if (length == 0) {
            mBatchSelectTitle.setAllSelect(false);
        } else {
            mBatchSelectTitle.setAllSelect(true);
        }
    }

    /**
     * Converts mCurView back to a pager position; 0 or any other value maps to position 0.
     */
    private void changeTabSelector(boolean enable) {
        int position = 0;
        switch (mCurView) {
            case LIBARY_DOWNLOADING:
                position = 0;
                break;
            case LIBRARY_MUSIC:
                position = 1;
                break;
            case LIBRARY_VIDEO:
                position = 2;
                break;

        }
        mViewPager.setCurrentItem(position);
        setCurrentTab(position, enable);
    }


    public void showBottomPlaylist(Object state, boolean isStart) {
        mMusicView.showBottomDialog(state, isStart);
    }

    public void setHome(boolean isHome) {
        mDownloadingView.setHome(isHome);
        mMusicView.setHome(isHome);
        mVideoView.setHome(isHome);
    }

    /**
     * Records batchMode, then applies it to the page whose bit is set. Since mCurView holds a
     * single id, at most one page changes.
     */
    public void openBatchSelectMode(boolean open) {
        batchMode = open;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.openBatchSelectMode(open);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.openBatchSelectMode(open);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.openBatchSelectMode(open);
        }
    }

    public void allSelect(boolean select) {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.allSelect(select);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.allSelect(select);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.allSelect(select);
        }
    }

    /**
     * Returns null when no page is chosen.
     */
    public List<BaseMultiEntity> getSelectData() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            return mDownloadingView.getSelectList(mDownloadingView.getList());
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.getSelectList(mMusicView.getList());
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.getSelectList(mVideoView.getList());
        }
        return null;
    }


    public void deleteSelectData(boolean deleteFile) {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.deleteSelectData(deleteFile);
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.deleteSelectData(deleteFile);
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.deleteSelectData(deleteFile);
        }
    }

    /**
     * Returns null when mCurView is 0; openBatchMode treats that as empty.
     */
    public List getCurrentList() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            return mDownloadingView.getList();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            return mMusicView.getList();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            return mVideoView.getList();
        }
        return null;
    }

    /**
     * Delegates to the downloads page, which must exist.
     */
    public void updateSpeedUp() {
        mDownloadingView.updateSpeedUp();
    }

    @Override
    public void onSpeedUpCountDown(long time) {
        setCountDownText(time);
    }

    /**
     * The text follows SpeedUp's state rather than time. While accelerating, both buttons hide and
     * the accelerating label shows; otherwise setCounDownFinishText picks a button.
     */
    private void setCountDownText(long time) {
        if (SpeedUp.getInstance().isSpeedUp()) {
            mTvSpeedUp.setText(getResources().getString(R.string.accelerating_now));
            tvSpeedUpBtn.setVisibility(GONE);
            tvSpeedProBtn.setVisibility(GONE);
        } else {
            setCounDownFinishText();
        }
    }

    /**
     * 倒计时结束
     */
    private void setCounDownFinishText() {
        // A loadable ad offers the speed-up button; otherwise the pro button and the ended label
        // show.
        if (SpeedUp.getInstance().canLoadSpeedAds()) {
            tvSpeedUpBtn.setVisibility(VISIBLE);
            tvSpeedProBtn.setVisibility(GONE);
            mTvSpeedUp.setText(getResources().getString(R.string.speed_up_short));
        } else {
            tvSpeedUpBtn.setVisibility(GONE);
            tvSpeedProBtn.setVisibility(VISIBLE);
            mTvSpeedUp.setText(getResources().getString(R.string.accelerating_end));
        }
    }

    /**
     * Batch mode is inferred from the batch title's visibility.
     */
    public boolean batchSelectShow() {
        return mBatchSelectTitle.getVisibility() == VISIBLE;
    }

    @Override
    public void onCountDownFinish() {
        setCounDownFinishText();
    }

    public void removeSpeedUpListener() {
        SpeedUp.getInstance().removeSpeedUpListener(this);
    }

    @Override
    public void onTitleLeft() {

    }


    public void setListener(OnBatchSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws all three pages, which must already exist.
     */
    @Override
    public void onNetReConnect() {
        mDownloadingView.notifyAdapter();
        mMusicView.notifyAdapter();
        mVideoView.notifyAdapter();
    }

    public void upDateADNotify() {
        mDownloadingView.notifyAdapter();
    }

    @Override
    public void onNetWorkDisconnect() {

    }
}
