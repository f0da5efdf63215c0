/*
 * Lets the user pick entries from a fixed result list, chooses an audio or video quality, and
 * hands the selection on as a JSON batch-download request. initEvent builds the adapter first,
 * fills the shared mList from ApiConstant.batchDownload_data, and then either hides the quality
 * panel or highlights the stored default quality. Item clicks and the select-all toggle flip each
 * entity's selected flag, and the "N selected" label and check icon are recomputed from those
 * flags. Pressing OK collects the selected entities, posts them on the event bus as JSON, sets a
 * boolean result and closes the screen.
 */
package com.belritra.okmusi.view.search.online;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.api.ApiConstant;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.search.adapter.BatchDownloadAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.HttpEntity;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BatchDownloadActivity extends BaseLinkActivity {

    /**
     * Backing list handed to the adapter in initAdapter, so it is null until initAdapter runs.
     */
    private List<SearchResultEntity> mList;
    private BatchDownloadAdapter mSearchResultAdapter;
    /**
     * Quality label passed to LinkConfig.getBatchDownloadJson; initEvent replaces it with the
     * application default unless the quality panel is hidden.
     */
    private String mQuality = "128k";
    /**
     * Either "music" or "video", set together with mQuality by the quality button handlers.
     */
    private String mType = "music";
    private String mUrl;
    /**
     * Counts finished direct downloads for the whole life of the activity and is never reset, so
     * only the first one shows the success toast.
     */
    private int count = 0;

    @ViewInject(R.id.rb_one)    private CustomTextSkinView mR1;
    @ViewInject(R.id.rb_two)    private CustomTextSkinView mR2;
    @ViewInject(R.id.rb_three)    private CustomTextSkinView mR3;
    @ViewInject(R.id.rb_four)    private CustomTextSkinView mR4;
    @ViewInject(R.id.rb_five)    private CustomTextSkinView mR5;
    @ViewInject(R.id.rb_six)    private CustomTextSkinView mR6;
    @ViewInject(R.id.rb_seven)    private CustomTextSkinView mR7;
    @ViewInject(R.id.rl_parent)    private LinearLayout mRlParent;
    @ViewInject(R.id.ll_video)    private LinearLayout mLlVideo;

    @ViewInject(R.id.recycler_view)    private RecyclerView mRv;
    @ViewInject(R.id.tv_selected)    private CustomTextSkinView mTvSelect;
    @ViewInject(R.id.iv_selected)    private ImageView mIvSelect;
    /**
     * Toggled only by the select-all button; single item clicks change the icon but not this flag.
     */
    private boolean seleceAll;

    /**
     * Quality buttons in index order 0 to 6, matching the index each toR handler passes; stays
     * null if initEvent returns early.
     */
    private  List<CustomTextSkinView> mRadios;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_batch_download;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        mTitle.setTitle(getResources().getString(R.string.batch_download));
        mTitle.setTitleColor(getResources().getColor(android.R.color.black));
        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitle.setTitleBackgroundColor(getResources().getColor(R.color.color_fafafa));
        mTitle.setOperateIcon(0, 0, 0,0);
        // initAdapter must run before the list is filled below, because it creates mList.
        initAdapter();

        String json = ApiConstant.batchDownload_data;
        mUrl = getIntent().getStringExtra("EXTRA_URL");

        L.e("json", "," + mUrl);
        // A null or empty parse leaves the list empty and the screen shows no entries.
        SearchResultEntity[] entitys = (SearchResultEntity[]) GsonUtils.jsonToObject(json, SearchResultEntity[].class);
        if (entitys != null && entitys.length > 0) {
            List<SearchResultEntity> entityList = Arrays.asList(entitys);
            mList.addAll(entityList);
        }

        // For these platforms the whole quality panel is hidden and the quality setup is skipped,
        // so mQuality stays "128k" and mType stays "music".
        if(StringUtil.isPlatform(mUrl,"instagram") || StringUtil.isPlatform(mUrl,"erome")){
            mRlParent.setVisibility(View.GONE);
            return;
        }

        addRadioGroup();
        String quality = LinkApplication.getApplication().getDefaultQuality();
        mQuality = quality;
        // Only the audio qualities map to their own buttons; for example "1080p" falls through to
        // index 2, so the 128k button is highlighted while mQuality holds "1080p".
        int defaultIndex = getDefaultIndex(quality);
        setCurrentQuality(mQuality, defaultIndex);
    }

    private void initAdapter() {
        mList = new ArrayList<>();
        mRv.setLayoutManager(new CustomLinearLayoutManager(getApplicationContext()));
        mSearchResultAdapter = new BatchDownloadAdapter(this, mList);
        UIUtil.setRecyclerViewDivider(mRv, 10, 0, 0, 0, R.color.skin_white_bg, 1);
        mRv.setAdapter(mSearchResultAdapter);
        mSearchResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the tapped entity, then counts selected entries by scanning the whole
                // data list again rather than keeping a running total.
                SearchResultEntity entity = (SearchResultEntity) adapter.getData().get(position);
                entity.setSelected(!entity.isSelected());
                int selectNum = getSelectData(adapter.getData()).size();
                if (selectNum > 0) {
                    setSelectNum(selectNum);
                } else {
                    allCancelSelected();
                }
                mSearchResultAdapter.notifyDataSetChanged();
            }
        });
    }

    private void addRadioGroup() {
        mRadios = new ArrayList<>();
        mRadios.add(mR1);
        mRadios.add(mR2);
        mRadios.add(mR3);
        mRadios.add(mR4);
        mRadios.add(mR5);
        mRadios.add(mR6);
        mRadios.add(mR7);
        // The video buttons sit inside mLlVideo, so for these URLs only the three audio qualities
        // stay visible.
        if (StringUtil.isJamendo(mUrl)
                || StringUtil.is4Shared(mUrl)
                || StringUtil.isSoundClound(mUrl)) {
            mLlVideo.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        int code = event.getCode();
        // Event codes are only routed to the inherited handlers here; any other code falls through
        // to the empty default.
        switch (code) {
            case 5001:
                getRemoveAdLogin();
                break;
            case 40002:
                dimissRemoveAdDialog();
                break;
            default:
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_bottom_out);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }


    /**
     * Highlights only the button at index and resets every other one, so exactly one button looks
     * selected; an index outside 0 to 6 leaves all of them unselected.
     */
    private void setCurrentQuality(String quality, int index) {
        for (int i=0;i<mRadios.size();i++) {
            CustomTextSkinView r = mRadios.get(i);
            if (index == i) {
                r.setBackgroundResource(R.drawable.radio_select);
                r.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                r.setBackgroundResource(R.drawable.radio_unselect);
                r.setTextColor(getResources().getColor(android.R.color.black));
            }
        }
        mQuality = quality;
    }

    @Event(value = R.id.rb_one)
    private void toR1(View view) {
        setCurrentQuality("320k", 0);
        mType = "music";
    }

    @Event(value = R.id.rb_two)
    private void toR2(View view) {
        setCurrentQuality("192k", 1);
        mType = "music";
    }

    @Event(value = R.id.rb_three)
    private void toR3(View view) {
        setCurrentQuality("128k", 2);
        mType = "music";
    }

    /**
     * Buttons four to seven switch mType to "video", while buttons one to three set it to "music".
     */
    @Event(value = R.id.rb_four)
    private void toR4(View view) {
        setCurrentQuality("1080p", 3);
        mType = "video";
    }

    @Event(value = R.id.rb_five)
    private void toR5(View view) {
        setCurrentQuality("720p", 4);
        mType = "video";
    }

    @Event(value = R.id.rb_six)
    private void toR6(View view) {
        setCurrentQuality("480p", 5);
        mType = "video";
    }

    @Event(value = R.id.rb_seven)
    private void toR7(View view) {
        setCurrentQuality("360p", 6);
        mType = "video";
    }

    /**
     * Compares case-insensitively, so "320k" and "320K" both give index 0; any other string gives
     * 2.
     */
    private int getDefaultIndex(String quality) {
        if (quality.equalsIgnoreCase("320K")) {
            return 0;
        } else if (quality.equalsIgnoreCase("192K")) {
            return 1;
        }
        return 2;
    }

    @Event(R.id.tv_ok)
    private void batchDownload(View view) {
        // Reads the selection from the adapter's data rather than from mList.
        List<SearchResultEntity> selectData = getSelectData(mSearchResultAdapter.getData());
        if (selectData.isEmpty()) {
            CustomToast.showToast(this, getResources().getString(R.string.batch_download_hint), R.drawable.ic_toast_success);
        } else {
            // When limit7Download returns true the request stops here, and the screen stays open
            // with nothing sent.
            if(limit7Download()){
                return;
            }
            String json = null;
            if (StringUtil.isPlatform(mUrl, "instagram")) {
                // Entities with bit 4 are downloaded directly inside getSelectVideoData; only the
                // rest go into the JSON.
                List<SearchResultEntity> videoData = getSelectVideoData(selectData);
                if (!videoData.isEmpty()) {
                    json = LinkConfig.getBatchDownloadJson4Instagram(this, videoData);
                    EventBusManager.sendEvent(new EventBase(20008, json));
                }
            } else {
                json = LinkConfig.getBatchDownloadJson(this, selectData, mType, mQuality);
                EventBusManager.sendEvent(new EventBase(20007, json));
            }
            // The extra is true only when a JSON request was built, so a selection made up
            // entirely of bit 4 entries returns false even though the direct downloads were
            // started.
            setResult(Activity.RESULT_OK, getIntent().putExtra("EXTRA_BATCH_DOWNLOAD", !TextUtils.isEmpty(json)));
            finish();
        }
    }

    @Event(value = R.id.ll_select)
    private void selectAll(View view) {
        seleceAll = !seleceAll;
        mIvSelect.setImageResource(seleceAll ? R.drawable.ic_state_ok2 : R.drawable.ic_radio_no_select2);
        // After the adapter sets every flag, the label shows the full data size, for example 12
        // entries gives "12 selected".
        mSearchResultAdapter.setAllSelect(seleceAll);
        if (seleceAll) {
            setSelectNum(mSearchResultAdapter.getData().size());
        } else {
            allCancelSelected();
        }
    }

    private void setSelectNum(int num) {
        StringBuilder sb = new StringBuilder();
        String s = String.valueOf(num);
        // For num 12 the text is "12 selected" and the span colors the first two characters, the
        // length of the number.
        String selected = sb.append(s).append(" selected").toString();
        mTvSelect.setText(StringUtil.getColorSpannable(getResources().getColor(R.color.colorPrimary), selected, 0, s.length()));
        // The check icon shows as checked only when every entry is selected, for example 5 of 5
        // but not 4 of 5.
        mIvSelect.setImageResource(num == mSearchResultAdapter.getData().size() ? R.drawable.ic_state_ok2 : R.drawable.ic_radio_no_select2);
    }

    private void allCancelSelected() {
        mTvSelect.setText(getResources().getString(R.string.all_selected));
        mIvSelect.setImageResource(R.drawable.ic_radio_no_select2);
    }

    /**
     * Builds a new list in the original order and does not change the input.
     */
    private List<SearchResultEntity> getSelectData(List<SearchResultEntity> mList) {
        List<SearchResultEntity> list = new ArrayList<>();
        for (SearchResultEntity entity : mList) {
            if (entity.isSelected()) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Splits the selected entities: bit 4 ones start a download as a side effect and are left out
     * of the returned list, and every other selected one is returned.
     */
    private List<SearchResultEntity> getSelectVideoData(List<SearchResultEntity> mList) {
        List<SearchResultEntity> list = new ArrayList<>();
        for (SearchResultEntity entity : mList) {
            if (entity.isSelected()) {
                // bit 4 entries are saved straight to local storage instead of being queued
                if (entity.getBit() == 4) {
                    // Downloads the thumbnail URL into a folder named after the app under the
                    // local directory, with the file named from the title and extension.
                    HttpEntity.download(this, entity.getThumbnail(),
                            LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name),
                            entity.getTitle() + "." + entity.getExt(),
                            0, new DownloadListener() {
                                @Override
                                public void onDownloadError(int what, Exception exception) {
                                }

                                @Override
                                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

                                }

                                @Override
                                public void onProgress(int what, int progress, long fileCount) {

                                }

                                @Override
                                public void onFinish(int what, String filePath) {
                                    // Registers the finished file with system storage.
                                    FileUtils.addAndUpdate2SystemStorage(filePath);
                                    // Checked before the increment, so only the first finished
                                    // file shows the toast, even when several files finish.
                                    if (count < 1) {
                                        CustomToast.showToast(BatchDownloadActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
                                    }
                                    ++count;
                                }

                                @Override
                                public void onCancel(int what) {
                                }

                                @Override
                                public void onPause(int what) {

                                }

                                @Override
                                public void onResume(int what) {

                                }
                            });
                } else {
                    list.add(entity);
                }
            }
        }
        return list;
    }


}
