/*
 * A tabbed library screen that holds three child pages (music, video and a downloads list) in a
 * ViewPager, with a tab row above whose icons and colours follow the shown page. Every page
 * change, by swipe or by tab tap, goes through mCurrentView, which stores one of the three
 * DOWNLOAD_ codes rather than the page index. Selection, deletion and list lookups then ask the
 * page that code names. setActivity hands the activity to the children and registers this view as
 * their selection listener and parent, and onItemSelect copies the current page's selected items
 * into mSelectData.
 */
package com.belritra.okmusi.view.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.NonScrollViewPager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BaseMultiEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadedView extends BaseLibraryView implements BaseLibraryView.OnItemSelectListener {
    /**
     * Page codes kept in mCurrentView; they are not page indices, since music sits at page 0,
     * video at 1 and the downloads page at 2.
     */
    public static final int DOWNLOAD_MUSIC = 2;
    public static final int DOWNLOAD_VIDEO = 1;
    public static final int DOWNLOAD_PICTURE = 3;
    private TextView tvLibraryUpgrade;
    private LinearLayout llLibraryMusic;
    private LinearLayout llLibraryVideo;
    private LinearLayout llLibraryPicture;
    private NonScrollViewPager viewDownloadedPager;
    private CustomTextSkinView libraryMusicbtn;
    private CustomTextSkinView libraryVideobtn;
    private CustomTextSkinView libraryPicturebtn;
    private ImageView ivLibraryMusic;
    private ImageView ivLibraryVideo;
    private ImageView ivLibraryPicture;
    /**
     * Starts at 0, which matches none of the codes, so getSelectData and getCurrentList return
     * null and deleteSelectData does nothing until setCurrentView or switchView stores a code.
     */
    private int mCurrentView = 0;
    private boolean batchMode;
    private LinearLayout llUpgrade;
    private List<BaseMultiEntity> mSelectData;
    /**
     * Tab labels in page order, filled by initDownloadedTabs; setCurrentTab casts each entry, so
     * it must hold only CustomTextSkinView items.
     */
    private List<View> tabs = new ArrayList<>();
    private List<View> mViews;
    private DownloadedPagerAdapter mDownloadedPagerAdapter;
    private MusicView mMusicView = null;
    private VideoView_New mVideoView = null;
    private DownloadsView mDownloadingView = null;

    public DownloadedView(Context context) {
        super(context, null);
        initDownloadedView();
    }

    public DownloadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDownloadedView();
    }


    /**
     * Runs after the base constructor has inflated layout_library_downloaded, so every id looked
     * up here is already present.
     */
    private void initDownloadedView() {
        ivLibraryMusic = findViewById(R.id.iv_library_music);
        libraryMusicbtn = findViewById(R.id.library_musicbtn);
        ivLibraryVideo = findViewById(R.id.iv_library_video);
        libraryVideobtn = findViewById(R.id.library_videobtn);
        ivLibraryPicture = findViewById(R.id.iv_library_picture);
        libraryPicturebtn = findViewById(R.id.library_picturebtn);
        llUpgrade = findViewById(R.id.ll_upgrade);
        tvLibraryUpgrade = findViewById(R.id.tv_library_upgrade);
        viewDownloadedPager = findViewById(R.id.view_downloaded_pager);
        llLibraryMusic = findViewById(R.id.ll_library_music);
        llLibraryVideo = findViewById(R.id.ll_library_video);
        llLibraryPicture = findViewById(R.id.ll_library_picture);
        // initDownloadedTabs must come first, because the pager setup calls setCurrentTab, which
        // walks the tabs list and updates llUpgrade found above.
        initDownloadedTabs();
        initDownloadedViewPager();
        initListener();
    }

    private void initListener() {
        // Each tab row stores the page code itself and then moves the pager, instead of waiting
        // for onPageSelected.
        llLibraryMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicBtnClicked();

            }

        });
        llLibraryVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoBtnClicked();
            }
        });
        llLibraryPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPictureBtnClicked();
            }
        });
    }

    public void updateIsShowPero() {
        // Shows the upgrade row only when the application reports no pro status; setCurrentTab
        // calls this on every redraw of the tabs, so the row stays current.
        if (!LinkApplication.getApplication().isPro()) {
            llUpgrade.setVisibility(VISIBLE);
        } else {
            llUpgrade.setVisibility(GONE);
        }
    }


    /**
     * 初始化下载页面的ViewPager
     */
    private void initDownloadedViewPager() {
        // The order of adding fixes the page positions (music 0, video 1, downloads 2), matching
        // setCurrentView, changeTabSelector and the tabs list.
        mViews = new ArrayList<>();
        mMusicView = new MusicView(MainActivity.Instance());
        mVideoView = new VideoView_New(MainActivity.Instance());
        mDownloadingView = new DownloadsView(MainActivity.Instance());
        mViews.add(mMusicView);
        mViews.add(mVideoView);
        mViews.add(mDownloadingView);
        mDownloadedPagerAdapter = new DownloadedPagerAdapter(mViews, this);
        viewDownloadedPager.setAdapter(mDownloadedPagerAdapter);
        viewDownloadedPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // A swipe, or setCurrentItem to a different page, lands here; the index is turned
                // into a code and the tab row is redrawn highlighted regardless of batchMode.
                setCurrentView(i);
                setCurrentTab(i, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        viewDownloadedPager.setScrollable(true);
        // Highlights the music tab to match the first page shown.
        setCurrentTab(0, true);
        viewDownloadedPager.setCurrentItem(0);
    }

    /**
     * 将三个tab添加到list中
     */
    private void initDownloadedTabs() {
        tabs.clear();
        tabs.add(libraryMusicbtn);
        tabs.add(libraryVideobtn);
        tabs.add(libraryPicturebtn);
    }

    @Override
    public void setActivity(Activity activity) {
        // Does not call super.setActivity, so this view's own mActivity and bottomPlayListDialog
        // stay unset and only the three children get the activity. Registering this view as their
        // listener is what routes their selection changes into onItemSelect.
        mMusicView.setActivity(activity);
        mVideoView.setActivity(activity);
        mDownloadingView.setActivity(activity);
        mMusicView.setListener(this);
        mVideoView.setListener(this);
        mDownloadingView.setListener(this);
        mDownloadingView.setParentView(DownloadedView.this);
        mMusicView.setParentView(DownloadedView.this);
        mVideoView.setParentView(DownloadedView.this);
    }

    /**
     * 把当前选中的页面赋值给mCurrentView
     * mCurrentView主要用于viewPager中切换和对数据删除和选中
     */
    private void setCurrentView(int i) {
        // Maps a page index to its code: 0 to DOWNLOAD_MUSIC (2), 1 to DOWNLOAD_VIDEO (1), 2 to
        // DOWNLOAD_PICTURE (3); any other index leaves the stored code unchanged.
        switch (i) {
            case 0:
                mCurrentView = DOWNLOAD_MUSIC;
                break;
            case 1:
                mCurrentView = DOWNLOAD_VIDEO;
                break;
            case 2:
                mCurrentView = DOWNLOAD_PICTURE;
                break;
        }
    }


    private void onMusicBtnClicked() {
        // The code is stored first so changeTabSelector can turn it back into position 0 and
        // redraw the tabs; the setCurrentItem after it asks for that same page again.
        switchView(DOWNLOAD_MUSIC);
        // !batchMode is true outside batch mode, so the tapped tab is drawn highlighted; in batch
        // mode all three are drawn grey.
        changeTabSelector(!batchMode);
        viewDownloadedPager.setCurrentItem(0);
    }

    private void onVideoBtnClicked() {
        switchView(DOWNLOAD_VIDEO);
        changeTabSelector(!batchMode);
        viewDownloadedPager.setCurrentItem(1);
    }

    private void onPictureBtnClicked() {
        switchView(DOWNLOAD_PICTURE);
        changeTabSelector(!batchMode);
        viewDownloadedPager.setCurrentItem(2);
    }


    private void changeTabSelector(boolean enable) {
        int position = 0;
        // Inverse of setCurrentView: code 1 gives position 1, code 2 gives 0 and code 3 gives 2;
        // for any other value position stays 0 and the music page is shown.
        switch (mCurrentView) {
            case DOWNLOAD_MUSIC:
                position = 0;
                break;
            case DOWNLOAD_VIDEO:
                position = 1;
                break;
            case DOWNLOAD_PICTURE:
                position = 2;
                break;
        }
        viewDownloadedPager.setCurrentItem(position);
        setCurrentTab(position, enable);
    }

    /**
     * 将三个tab恢复为默认状态,并按enable更新选中的tab
     */
    private void setCurrentTab(int position, boolean enable) {
        // Every tab is reset to enabled with the primary colour before the chosen style is
        // applied, so no earlier highlight is left behind.
        for (int i = 0; i < tabs.size(); i++) {
            CustomTextSkinView btn = (CustomTextSkinView) tabs.get(i);
            btn.setEnabled(true);
            btn.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        updateIsShowPero();
        // With enable true only the tab at position is highlighted; with false all three are drawn
        // grey.
        if (enable) {
            setTabsEnable(position);
        } else {
            setTabsDisable(position);
        }
    }


    /**
     * 切换当前页面
     */
    private void switchView(int view) {
        this.mCurrentView = view;
    }

    /**
     * 激活了tab条目的变更
     */
    private void setTabsEnable(int position) {
        // The tab at position gets the ic_add_playlist2 icon and the primary colour, the other two
        // get ic_add_playlist and grey. A position outside 0 to 2 leaves the icons as they were
        // and the texts in the primary colour set by setCurrentTab.
        switch (position) {
            case 0:
                ivLibraryMusic.setBackgroundResource(R.drawable.ic_add_playlist2);
                ivLibraryVideo.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryPicture.setBackgroundResource(R.drawable.ic_add_playlist);
                libraryMusicbtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                libraryVideobtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryPicturebtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                break;
            case 1:
                ivLibraryMusic.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryVideo.setBackgroundResource(R.drawable.ic_add_playlist2);
                ivLibraryPicture.setBackgroundResource(R.drawable.ic_add_playlist);
                libraryMusicbtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryVideobtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                libraryPicturebtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                break;
            case 2:
                ivLibraryMusic.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryVideo.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryPicture.setBackgroundResource(R.drawable.ic_add_playlist2);
                libraryMusicbtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryVideobtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryPicturebtn.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    /**
     * 没有激活tab条目的变更
     */
    private void setTabsDisable(int position) {
        // Every case applies the same grey style to all three tabs, so position does not change
        // the result; outside 0 to 2 nothing changes after the reset.
        switch (position) {
            case 0:
                ivLibraryMusic.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryVideo.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryPicture.setBackgroundResource(R.drawable.ic_add_playlist);
                libraryMusicbtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryVideobtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryPicturebtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                break;
            case 1:
                ivLibraryMusic.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryVideo.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryPicture.setBackgroundResource(R.drawable.ic_add_playlist);
                libraryMusicbtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryVideobtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryPicturebtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                break;
            case 2:
                ivLibraryMusic.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryVideo.setBackgroundResource(R.drawable.ic_add_playlist);
                ivLibraryPicture.setBackgroundResource(R.drawable.ic_add_playlist);
                libraryMusicbtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryVideobtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                libraryPicturebtn.setTextColor(getResources().getColor(R.color.color_9c9c9c));
                break;
        }
    }


    @Override
    public void onItemSelect() {
        // Called by a child page through the listener registered in setActivity.
        showSelectData();
    }

    private void showSelectData() {
        // One list is reused: it is created on first use, cleared, then filled from the current
        // page's selection; a null from getSelectData leaves it empty.
        if (mSelectData == null) {
            mSelectData = new ArrayList<>();
        }
        mSelectData.clear();
        List<BaseMultiEntity> selectData = getSelectData();
        if (selectData != null) {
            mSelectData.addAll(selectData);
        }
        if (mSelectData != null) {
            mSelectData.size();
        }
    }


    /**
     * 根据mCurrentView返回对应页面选中的数据
     */
    public List<BaseMultiEntity> getSelectData() {
        // Tests the stored code against each page constant, in the order music, video,
        // picture. The first test that matches decides which page is used.
        if (mCurrentView == DOWNLOAD_MUSIC) {
            return mMusicView.getSelectList(mMusicView.getList());
        }
        if (mCurrentView == DOWNLOAD_VIDEO) {
            return mVideoView.getSelectList(mVideoView.getList());
        }
        // DOWNLOAD_PICTURE is 3, so this masked test is reached only by codes the two equality
        // tests did not take: 3 & 3 = 3 picks the downloads page, while the starting 0 gives 0 & 3
        // = 0 and falls through to null.
        if ((mCurrentView & DOWNLOAD_PICTURE) != 0) {
            return mDownloadingView.getSelectList(mDownloadingView.getList());
        }
        return null;
    }


    /**
     * 根据mCurrentView的状态识别,
     * 然后每个部分进行数据删除，运用同一个接口
     */
    @Override
    public void deleteSelectData(boolean checkBoxSelect) {
        // Unlike getSelectData, these tests do not return early, so every page whose test
        // matches is asked to delete.
        if (mCurrentView == DOWNLOAD_MUSIC) {
            mMusicView.deleteSelectData(checkBoxSelect);
        }
        if (mCurrentView == DOWNLOAD_VIDEO) {
            mVideoView.deleteSelectData(checkBoxSelect);
        }
        if (mCurrentView == DOWNLOAD_PICTURE) {
            mDownloadingView.deleteSelectData(checkBoxSelect);
        }
    }

    public List getCurrentList() {
        // Returns the whole list of the page named by mCurrentView, using the same test order as
        // getSelectData, or null while no code is stored.
        if (mCurrentView == DOWNLOAD_MUSIC) {
            return mMusicView.getList();
        }
        if (mCurrentView == DOWNLOAD_VIDEO) {
            return mVideoView.getList();
        }
        if ((mCurrentView & DOWNLOAD_PICTURE) != 0) {
            return mDownloadingView.getList();
        }
        return null;
    }

    @Override
    protected int getLayout() {
        // Inflated by the base constructor; it must hold the tab, upgrade and pager views looked
        // up in initDownloadedView.
        return R.layout.layout_library_downloaded;
    }

    @Override
    protected boolean needContentLayout() {
        // Returning false keeps the base from looking up ll_content, so its show methods only
        // toggle the loading view.
        return false;
    }

    /**
     * 下载完成的页面的pagerAdapter
     */
    private static class DownloadedPagerAdapter extends PagerAdapter {
        /**
         * The same list the view built, so positions here are the page positions used everywhere
         * else.
         */
        private List<View> mViews;
        private WeakReference<DownloadedView> layoutWeakReference;

        public DownloadedPagerAdapter(List<View> mViews, DownloadedView libraryDownloadedView) {
            this.mViews = mViews;
            layoutWeakReference = new WeakReference<>(libraryDownloadedView);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are never rebuilt: the stored child view is attached again, so it keeps its
            // state across being destroyed and re-instantiated.
            View layout = mViews.get(position);
            ((ViewPager) container).addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the child stays in mViews for reuse.
            container.removeView((View) object);
        }

    }
}
