/*
 * Shows the library as three swipeable tabs, downloads, music and video, under a title bar that
 * can switch to a batch-select bar. The tabs' fragments all need the player service, so the tab
 * list, pager adapter and title listener are only built inside onServiceConnected. Until then the
 * pager has no adapter, and onResume skips its player sync. Title-bar buttons open the player, an
 * options dialog, batch selection or file search. Batch selection locks swiping until the fragment
 * reports back through onBatchSelectOperationCompleted. Play-change callbacks go only to the page
 * currently shown, with repeated values filtered out.
 */
package com.belritra.okmusi.view.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.title.BatchSelectTitleView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.LibraryTitleSkinView;
import com.belritra.okmusi.dialog.LibraryOptionDialog;
import com.belritra.okmusi.dialog.SelectDownloadTaskDialog;
import com.belritra.okmusi.dialog.SelectQualityFragmentDialog;
import com.belritra.okmusi.dialog.TaskUpgradeProDialog;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.library.fragment.DownloadMultiSelectHelper;
import com.belritra.okmusi.view.library.fragment.DownloadingFragment;
import com.belritra.okmusi.view.library.fragment.MusicFragment;
import com.belritra.okmusi.view.library.fragment.OnBatchSelectOperationListener;
import com.belritra.okmusi.view.library.fragment.VideoFragment;
import com.belritra.okmusi.view.search.adapter.ViewPagerAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.StatusBarUtils;

import java.util.ArrayList;

/**
 * The fragments report the end of a batch operation through OnBatchSelectOperationListener, and
 * PlayMusicChangeListener brings in the service's play events.
 */
public class LibraryActivity_New extends BaseLinkActivity implements PlayerServicePlus.PlayMusicChangeListener, OnBatchSelectOperationListener {

    private LibraryTitleSkinView titleView;
    private BatchSelectTitleView batchSelectTitle;

    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;
    /**
     * The index in fragmentList matches the tab position in titleList: 0 is downloads, 1 is music,
     * 2 is video.
     */
    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;
    private TabLayoutMediator tabLayoutMediator;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager2 vpLibraryContent;
    private TabLayout tabLibrary;
    /**
     * Holds the last seektoTime passed on to a fragment. The starting value of -1 lets the first
     * non-negative value through.
     */
    private int uniquenessID = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_library_new;
    }


    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }


    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Views must be looked up first, because the immersion padding below uses
        // batchSelectTitle.
        initView();


        if (showImmersion()) {
            // mTitle comes from the base class; both title bars get the same status-bar height and
            // padding, so switching between them does not shift the layout.
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
            StatusBarUtils.setHeightAndPadding(this, batchSelectTitle.getTitleBar());
        }

        initPlayService();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the service connects, the title keeps its current play state.
        if (playerService != null) {
            if (playerService.isPlaying()) {
                // Resyncs the title's play icon on each return to the screen, since playback may
                // have changed elsewhere.
                titleView.refreshPlayState_start();
            } else {
                titleView.refreshPlayState_stop();
            }
        }
    }

    @Override
    public void onPermissionGranted(int i) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Only looks views up; the pager and tabs are filled later, after the service connects.
        titleView = findViewById(R.id.title_view);
        batchSelectTitle = findViewById(R.id.batch_select_title);

        tabLibrary = findViewById(R.id.tab_library);
        vpLibraryContent = findViewById(R.id.vp_library_content);
    }

    /**
     * 初始化播放服务
     */
    private void initPlayService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                // The service must be stored before initDate, which passes it into each fragment's
                // constructor.
                playerService = binder.getService();
                playerService.setListener(LibraryActivity_New.this);
                // The order matters: initDate builds the lists, initViewPager reads them, and
                // initListener reads fragmentList when its buttons fire.
                initDate();
                initViewPager();
                initListener();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only the service side is undone here; the fragments keep the reference they were
                // built with.
                playerService.removeListener(LibraryActivity_New.this);
                playerService = null;
            }
        };

        Intent intent = new Intent(this, PlayerServicePlus.class);
        bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);

    }


    /**
     * 初始化数据
     */
    private void initDate() {
        titleList = new ArrayList<>();
        // Tab order is fixed here, and libraryBatchSelect falls back to VideoFragment for any page
        // that is not downloads or music.
        titleList.add(getString(R.string.downloads));
        titleList.add(getString(R.string.tab_music));
        titleList.add(getString(R.string.tab_video));

        fragmentList = new ArrayList<>();
        fragmentList.add(new DownloadingFragment(titleView, batchSelectTitle, playerService));
        fragmentList.add(new MusicFragment(titleView, batchSelectTitle, playerService));
        fragmentList.add(new VideoFragment(titleView, batchSelectTitle, playerService));

        titleView.hideBack(false);
        // The "NIGHT_MODE" preference must equal "NIGHT_MODE" exactly to get ic_back; any other
        // value gets ic_back_black.
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")){
            titleView.setBackIcon(R.drawable.ic_back,0, 0, 0);
        }else {
            titleView.setBackIcon(R.drawable.ic_back_black,0, 0, 0);
        }
        titleView.initPlayer();
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragmentList);
        // Keeps one page on each side of the current one alive, so neighbouring tabs keep their
        // state while swiping.
        vpLibraryContent.setOffscreenPageLimit(1);
        vpLibraryContent.setAdapter(viewPagerAdapter);
        tabLibrary.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutMediator = new TabLayoutMediator(tabLibrary, vpLibraryContent, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Tab text comes from titleList at the same position as the fragment, so both
                // lists must stay in the same order.
                tab.setText(titleList.get(position));
            }
        });
        // The tabs only follow the pager after attach; onDestroy detaches this mediator again.
        tabLayoutMediator.attach();
    }


    /**
     * 初始化监听器
     */
    private void initListener() {
        titleView.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override
            public void onTitleLeft() {

            }

            @Override
            public void onTitleRight(int source) {
                // Source values not listed here are ignored.
                switch (source) {
                    case 4:
                        IntentHelper.showMusicPlayer(LibraryActivity_New.this);
                        break;
                    case 3:
                        LibraryOptionDialog libraryOptionDialog = new LibraryOptionDialog(LibraryActivity_New.this);
                        libraryOptionDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                            @Override
                            public void onSubmit(Object... objects) {
                                // The dialog's first argument is taken as an Integer type; 7 opens
                                // the task-count dialog, 6 the quality dialog, and 5 asks
                                // LocalFolderUpgrade for a new location.
                                Integer type = (Integer) objects[0];
                                switch (type) {
                                    case 7:
                                        showLibraryDownloadTaskDialog();
                                        break;
                                    case 6:
                                        initSelectLibraryQualityDialog();
                                        break;
                                    case 5:
                                        LocalFolderUpgrade.Instance().setlectNewLocation(LibraryActivity_New.this, true);
                                        break;
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        libraryOptionDialog.showDialog();
                        break;
                    case 2:
                        libraryBatchSelect();
                        break;
                    case 1:
                        IntentHelper.toSearchFile(LibraryActivity_New.this);
                        break;
                }
            }
        });
    }

    /**
     * 进行多选
     */
    private void libraryBatchSelect() {
        // Swaps the normal title for the batch-select title; onBatchSelectOperationCompleted swaps
        // them back.
        mTitle.setVisibility(View.GONE);
        batchSelectTitle.setVisibility(View.VISIBLE);

        // Swiping is turned off so the selection stays on the page where it began.
        vpLibraryContent.setUserInputEnabled(false);

        // Only the fragment on screen enters select mode. Its flag is set, checkboxes are shown,
        // and its adapters are told to rebind.
        int currentItem = vpLibraryContent.getCurrentItem();
        Fragment fragment = fragmentList.get(currentItem);
        if (fragment instanceof DownloadingFragment) {
            DownloadingFragment downloadingFragment = ((DownloadingFragment) fragment);
            downloadingFragment.isBatchDeleteSelect = true;
            DownloadMultiSelectHelper.getInstance().setCheckboxVisible(true);
            downloadingFragment.libraryDownloadingAdapter.notifyDataSetChanged();
            DownloadMultiSelectHelper.getInstance().setCheckboxVisible(true);
            downloadingFragment.libraryDownloadedAdapter.notifyDataSetChanged();
        } else if (fragment instanceof MusicFragment) {
            MusicFragment musicFragment = ((MusicFragment) fragment);
            musicFragment.isMusicBatchDeleteSelect = true;
            musicFragment.libraryMusicAdapter.setCheckboxVisible(true);
            musicFragment.libraryMusicAdapter.notifyDataSetChanged();
        } else {
            VideoFragment videoFragment = ((VideoFragment) fragment);
            videoFragment.isVideoBatchDeleteSelect = true;
            videoFragment.libraryVideoAdapter.setCheckboxVisible(true);
            videoFragment.libraryVideoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBatchSelectOperationCompleted() {
        // Undoes what libraryBatchSelect changed at the activity level; the fragment resets its
        // own state.
        mTitle.setVisibility(View.VISIBLE);
        batchSelectTitle.setVisibility(View.GONE);

        vpLibraryContent.setUserInputEnabled(true);
    }


    /**
     * 显示选择画质dialog
     */
    private void initSelectLibraryQualityDialog() {
        SelectQualityFragmentDialog qualityFragmentDialog = new SelectQualityFragmentDialog();
        qualityFragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
            @Override
            public void OnQualityAndType(String quality, String type) {
                // Only the quality is stored, under "DEFAULT_QUALITY"; the type argument is not
                // kept.
                SharedPreferencesUtils.setKey(LibraryActivity_New.this, "DEFAULT_QUALITY", quality);
            }
        });
        qualityFragmentDialog.show(getSupportFragmentManager(), "selectQuality");
    }

    /**
     * 显示下载任务数dialog
     */
    private void showLibraryDownloadTaskDialog() {
        SelectDownloadTaskDialog selectDownloadTaskDialog = new SelectDownloadTaskDialog(this);
        selectDownloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean b, boolean isShowPro) {

                // When asked, shows the upgrade prompt before the page refresh below.
                if (isShowPro) {
                    showTaskProDialog();
                }

                // The task count is only refreshed when the downloads page is the one showing.
                int currentItem = vpLibraryContent.getCurrentItem();
                Fragment fragment = fragmentList.get(currentItem);
                if (fragment instanceof DownloadingFragment) {
                    ((DownloadingFragment) fragment).updateDownloadTaskNum();
                }
            }
        });
        selectDownloadTaskDialog.show();
    }


    /**
     * 显示并发下载任务开通会员提示Dialog
     */
    private void showTaskProDialog() {
        TaskUpgradeProDialog uploadMusicDialog = new TaskUpgradeProDialog(this);
        uploadMusicDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object[] objects) {
                // Logs the event before opening the price page with the full buy URL.
                DataTrace.dataTrace(LibraryActivity_New.this, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(LibraryActivity_New.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });

        uploadMusicDialog.showUpgradeProDialog();
    }


    @Override
    public void onCurrentPlayMusicChanged(Object url, int seektoTime) {
        Log.d("LibraryActivity_New", "onCurrentPlayMusicChanged: 执行了这里");
        Log.d("LibraryActivity_New", "onCurrentPlayMusicChanged: " +seektoTime);
        // Negative values and a repeat of the last value are dropped. For example, the calls 5, 5,
        // -1, 7 pass on only 5 and then 7, each to the page showing at that moment. The video page
        // is never notified.
        if (seektoTime > -1&&uniquenessID != seektoTime) {
            uniquenessID=seektoTime;
            int currentItem = vpLibraryContent.getCurrentItem();
            Fragment fragment = fragmentList.get(currentItem);
            if (fragment instanceof DownloadingFragment) {
                ((DownloadingFragment) fragment).currentPlayMusicChanged(seektoTime);
            } else if (fragment instanceof MusicFragment) {
                ((MusicFragment) fragment).musicCurrentPlayMusicChanged(seektoTime);
            }
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        // Only the title bar is cleared; the fragments get no call here.
        titleView.clearPlay();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The mediator only exists after the service connected and initViewPager ran.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
        }

        // Unbinding does not trigger onServiceDisconnected, so the listener set on connect is
        // removed from the service here.
        if (mPlayerServiceConnection != null) {
            unbindService(mPlayerServiceConnection);
        }
        if (playerService != null) {
            playerService.removeListener(LibraryActivity_New.this);
            playerService = null;
        }
    }

}
