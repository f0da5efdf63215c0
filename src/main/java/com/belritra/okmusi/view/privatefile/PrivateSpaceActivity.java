/*
 * Shows the private-space screen: a title bar, a batch-select bar and three tabs (all, music,
 * video) whose pages are fragments. Nothing beyond the views is built until the bound
 * PlayerServicePlus connects; the connection callback then registers this activity as the
 * play-change listener and builds the data, the pager and the title listener in that order. Each
 * fragment receives the same title views and the service instance, so they share both bars with
 * the activity. When the playing track changes, the service calls back here and the event is
 * passed only to the fragment on screen. The service is unbound and the listener removed in
 * onDestroy.
 */
package com.belritra.okmusi.view.privatefile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.BatchSelectTitleView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.PrivateTitleView;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.privatefile.fragment.PrivateAllFragment;
import com.belritra.okmusi.view.privatefile.fragment.PrivateMusicFragment;
import com.belritra.okmusi.view.privatefile.fragment.PrivateVideoFragment;
import com.belritra.okmusi.view.search.adapter.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.brimevia.lib.utils.StatusBarUtils;

import java.util.ArrayList;

public class PrivateSpaceActivity extends BaseLinkActivity  implements PlayerServicePlus.PlayMusicChangeListener{
    private PrivateTitleView titlePrivateSpace;
    private BatchSelectTitleView batchPrivateSpaceSelect;
    private TabLayout tabPrivateSpace;
    private ViewPager2 vpPrivateSpaceContent;
    private ServiceConnection mPlayerServiceConnection;
    private PlayerServicePlus playerService;
    private ArrayList<String> titleList;
    private ArrayList<Fragment> fragmentList;
    private ViewPagerAdapter viewPagerAdapter;
    private TabLayoutMediator tabLayoutMediator;
    /**
     * Last play-change id passed on to a fragment; -1 means none yet, and repeated callbacks with
     * the same id are dropped.
     */
    private int uniquenessID = -1;

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_private_space;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }
    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        initView();
        // Both bars get status-bar height and padding, since either one may be the bar on screen
        // at a given moment.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, titlePrivateSpace.getTitleBar());
            StatusBarUtils.setHeightAndPadding(this, batchPrivateSpaceSelect.getTitleBar());
        }
        // Binding is asynchronous, so fragmentList, titleList and playerService stay null until
        // onServiceConnected runs.
        initPlayService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the service is usually not connected yet, so the play icon is only
        // synced on later resumes.
        if (playerService != null) {
            if (playerService.isPlaying()) {
                titlePrivateSpace.refreshPlayState_start();
            } else {
                titlePrivateSpace.refreshPlayState_stop();

            }
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object object,int unique) {
        // Negative ids and an id equal to the last one are ignored; with ids 4, 4, 7 only 4 and 7
        // reach a fragment.
        if (unique>-1 && uniquenessID!=unique) {
            uniquenessID = unique;
            // Only the fragment on the visible page is told; a video page, or one scrolled away,
            // gets no update from this call.
            int position=vpPrivateSpaceContent.getCurrentItem();
            Fragment fragment=fragmentList.get(position);
            if (fragment instanceof PrivateAllFragment){
                ((PrivateAllFragment) fragment).currentPlayMusicChanged(unique);
            }else if (fragment instanceof PrivateMusicFragment){
                ((PrivateMusicFragment) fragment).musicCurrentPlayMusicChanged(unique);
            }
        }
    }

    @Override
    public void onClearAllPlayMusic() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }



    private void initView(){
        titlePrivateSpace = (PrivateTitleView)findViewById(R.id.title_private_space);
        batchPrivateSpaceSelect = (BatchSelectTitleView)findViewById(R.id.batch_private_space_select);
        tabPrivateSpace = (TabLayout)findViewById(R.id.tab_private_space);
        vpPrivateSpaceContent = (ViewPager2) findViewById(R.id.vp_private_space_content);
    }

    private void initPlayService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works only for an in-process binding from PlayerServicePlus.
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                playerService.setListener(PrivateSpaceActivity.this);
                // initDate must run before initViewPager: the pager adapter takes fragmentList and
                // the tab strategy reads titleList.
                initDate();
                initViewPager();
                initListener();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called only if the service connection is lost, not on a normal unbind; the
                // listener is dropped before the reference is cleared.
                playerService.removeListener(PrivateSpaceActivity.this);
                playerService = null;
            }
        };
        Intent intent = new Intent(this, PlayerServicePlus.class);
        bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initDate(){
        // Titles and fragments are added in the same order, so tab position n labels fragment n (0
        // all, 1 music, 2 video).
        titleList = new ArrayList<>();
        titleList.add(getString(R.string.all));
        titleList.add(getString(R.string.tab_music));
        titleList.add(getString(R.string.tab_video));
        fragmentList = new ArrayList<>();
        fragmentList.add(new PrivateAllFragment(titlePrivateSpace,batchPrivateSpaceSelect,playerService));
        fragmentList.add(new PrivateMusicFragment(titlePrivateSpace,batchPrivateSpaceSelect,playerService));
        fragmentList.add(new PrivateVideoFragment(titlePrivateSpace,batchPrivateSpaceSelect,playerService));
        titlePrivateSpace.hideBack(false);
        // In night mode the "ic_back" icon is used, otherwise "ic_back_black"; any other stored
        // value counts as day mode.
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")) {
            titlePrivateSpace.setBackIcon(R.drawable.ic_back,0,0,0);
        }else {
            titlePrivateSpace.setBackIcon(R.drawable.ic_back_black,0,0,0);

        }
        titlePrivateSpace.initPlayer();
    }

    private void initViewPager(){
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragmentList);
        // Keeps one page on each side of the current one, so with three tabs a neighbour stays
        // built while the user swipes.
        vpPrivateSpaceContent.setOffscreenPageLimit(1);
        vpPrivateSpaceContent.setAdapter(viewPagerAdapter);
        tabPrivateSpace.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutMediator = new TabLayoutMediator(tabPrivateSpace, vpPrivateSpaceContent,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Position is an index into titleList, which holds exactly as many entries
                        // as fragmentList.
                        tab.setText(titleList.get(position));
                    }
                });
        tabLayoutMediator.attach();
    }

    private void initListener(){
        titlePrivateSpace.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override public void onTitleLeft() { }
            @Override
            public void onTitleRight(int functionIndex) {
                // 1: search, 3: open player
                switch (functionIndex) {
                    case 1:
                        // Indexes other than 1 and 3 fall through and do nothing.
                        IntentHelper.toSearchFile(PrivateSpaceActivity.this);
                        break;
                    case 3:
                        IntentHelper.showMusicPlayer(PrivateSpaceActivity.this);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerServiceConnection != null) {
            // Unbinding does not fire onServiceDisconnected, so the listener is removed by hand
            // just after.
            unbindService(mPlayerServiceConnection);
        }
        if (playerService != null) {
            playerService.removeListener(PrivateSpaceActivity.this);
            this.playerService = null;
        }
    }
}
