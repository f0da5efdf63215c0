/*
 * Runs one keyword or link search for a playlist-style result screen, shows the rows in a
 * RecyclerView, and routes preview, play and download actions from those rows. A search starts in
 * onResume through autoSearch, initAndSearch, searchKeyOrUrl and startSearch, which stores the
 * request's callback id. onSearchResponse drops replies with any other id and hands the JSON to
 * showData. showData switches between the loading, no-data, login, private and list panels and
 * fills mList, the same list object the adapter renders. Scrolling to the end calls loadMore,
 * which re-enters startSearch with the next page while the loadMore flag blocks overlapping
 * requests. Row taps start parse requests whose replies, matched through the callback id stored on
 * each entity, feed either the inline video player or the single download dialog, and downloads
 * pass the DownloadLimit check before they are posted as events.
 */
package com.belritra.okmusi.view.search.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.ads.UnityAdsManage;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.MidLayoutViewPlus;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.manager.CustomLinearLayoutManager;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.TimeLimitProDialog;
import com.belritra.okmusi.dialog.ad.RemoveAdDialog;
import com.belritra.okmusi.dialog.ads.AdsAndProNeoDialog;
import com.belritra.okmusi.dialog.resource.FixScriptDialog;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.presenter.advertise.AdvPresenter;
import com.belritra.okmusi.presenter.advertise.AdvView;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.utils.TimeLimitMoreThan60;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.browser.WebLoginDiscoverActivity;
import com.belritra.okmusi.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.yolanda.nohttp.PosterHandler;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The fragment is itself the callback for search and parse replies, download-location resets, the
 * loading view's retry, playlist database results, player changes and ad responses. Every
 * registration happens in onViewCreated and bindPlayerService, so none of these callbacks can
 * refer to this fragment before its view exists.
 */
public class YouTubePlaylistFragment extends Fragment implements
        OnParseRemoteUrlListener,
        OnSearchListener,
        LocalFolderUpgrade.UpdateLocationListener,
        ParabolaView.ParabolaStateListener,
        LoadingView.LoadingViewListener,
        DataBaseManager.PlaylistListener,
        PlayerServicePlus.PlayMusicChangeListener,
        AdvView
{

    /**
     * Built in initAdapter over the mList object itself, so adding to or removing from mList and
     * then notifying the adapter is how rows change on screen.
     */
    private SearchResultAdapter_New searchResultAdapter;
    /**
     * Holds mixed rows: results get item type 1, the load-more footer is type 2, a type 3 row is
     * kept at index 0 and its index becomes the adapter's video index, and banner rows are type 4.
     */
    private List<BaseMultiEntity> mList;
    /**
     * Only result entities, in arrival order, across all loaded pages. The batch download button
     * passes this list to the batch screen, and clearData empties it together with mList.
     */
    private List<SearchResultEntity> batchDownloadList;
    /**
     * Stays -1 until the first parse starts, and onParseRemoteResponse ignores every reply while
     * it is -1. After that, each parse overwrites it with the id returned by parse().
     */
    private int mParseCallbackId = -1;
    /**
     * Id of the latest search request. onSearchResponse compares replies against it, so a reply to
     * an older request is dropped after a newer search or page request has started.
     */
    private int mSearchCallbackId = -1;
    /**
     * Set by onSearchResponse to the id of the reply being shown. The single-link entity built in
     * showData carries it, and the download button hands it to the dialog.
     */
    private int singleUrlCallbackId = -1;
    /**
     * The last page parsed from a playlist-style reply. loadMore, getMoreUrl and the cate_id step
     * in showData read next-page fields and items from it.
     */
    private SearchResults searchResults;
    private PlayerServicePlus mPlayerService;
    private BottomPlayListDialogPlus bottomPlayListDialog;
    /**
     * True when the current parse came from the inline preview and false when it came from the
     * download button. A login-required parse reply opens the login page only while this is true.
     */
    private boolean isSearchPreview = true;
    private ServiceConnection mPlayerServiceConnection;
    private boolean isPrivateLogin = false;
    /**
     * Set once a reply carries a data block. onSearchResponse requests ads before calling
     * showData, so only replies that arrive before the first data block trigger an ad request.
     */
    private boolean isLoadAdDate = false;
    private TimeLimitProDialog upgradeProDialog;
    private String mSearchContent;
    /**
     * Created with this fragment as its view, so ad results come back through onAdvResponse.
     */
    private AdvPresenter mAdvPresenter = new AdvPresenter<>(this);


    /**
     * Stores the keyword to search, the title view that serves as the download animation target
     * and receives the player, a flag telling startSearch whether to append the list marker, and
     * an overlay that every scroll hides.
     */
    public YouTubePlaylistFragment(String mSearchKeyword, SearchWebTitleView mBatchAnim, boolean mBelriTraList, FrameLayout mAssociateLayout) {
        this.mSearchKeyword = mSearchKeyword;
        this.mBatchAnim = mBatchAnim;
        this.mBelriTraList = mBelriTraList;
        this.mAssociateLayout = mAssociateLayout;
    }

    /**
     * The normalized URL of the latest request. onSearchResponse requires it to equal
     * mSearchContent unless it is a TikTok link.
     */
    private String mSearchUrl = "";

    private RecyclerView recyclerView;

    /**
     * onResume starts a search only while this is false. The first reply with a data block sets
     * it, so coming back to the fragment does not search again.
     */
    private boolean isLoadData = false;

    /***
     * 是否销毁
     */
    private boolean isSearchDestroyed = false;
    /**
     * Set when a parse reply reports error 20002. While the download dialog is showing,
     * onFailedClickListener reads it to open the fix-script dialog instead of retrying.
     */
    private boolean parseScriptError = false;
    protected FixScriptDialog mFixScriptDialog;
    /**
     * Checked by onFailedClickListener after the preview and dialog cases: when true, the
     * fix-script dialog opens instead of a fresh search.
     */
    private boolean searchScriptError = false;
    private RelativeLayout rlParent;

    /**
     * Playlist header views. They are filled from the page header in showData and shown only for
     * playlist-style replies; the single-link branch hides the container.
     */
    private ConstraintLayout csSearchResultUrlPlaylist;
    private ImageFilterView ifPlaylistImg;
    private TextView tvPlaylistTitle;
    private TextView tvPlaylistCreat;
    private TextView tvPlaylistNum;
    private CustomTextSkinView tvPlaylistDownload;

    /**
     * Replaced by the fit list of each page that has a non-empty one. A page with no fit list
     * leaves the previous contents in place.
     */
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();

    /**
     * Interprets one search reply. The "code" block is handled first: it can switch the screen to
     * the no-data, login, limit or private state and stop early. Only then is the "data" block
     * merged into mList. loadMore is reset at the end on every path that reaches it, including the
     * exception path. The other early returns inside the "code" block skip that reset.
     */
    private void showData(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("code")) {
                JSONObject codeInfo = jo.getJSONObject("code");
                String error = codeInfo.optString("error");
                // Recomputed on every reply that has a code block. An empty error or one without
                // 10003 resets it to false.
                if (!TextUtils.isEmpty(error) && error.contains("10003")) {
                    isPrivateLogin = true;
                } else {
                    isPrivateLogin = false;
                }
                // A script error ends here with its own no-data panel. Like the other returns in
                // this block, it leaves loadMore unchanged.
                if (error.equalsIgnoreCase("20002")) { // no data api error
                    showNoDataScriptError();
                    return;
                } else if (error.equalsIgnoreCase("10002")) { // no data
                    // On the first page this shows the no-data panel. During a page request it
                    // falls through instead, so the rows already listed stay and the final reset
                    // ends the pending page.
                    if (!loadMore) { // no data
                        showNoData();
                        return;
                    }
                }
                // Matched with contains, so any error text holding 10003 shows the login panel.
                // The button gets its handler and the method returns only when a redirect URL
                // exists and the content is a YouTube, youtu.be or TikTok link. Otherwise parsing
                // goes on to the data block, where showDataComplete would switch back to the list
                // if rows arrive.
                if (error.contains("10003")) { // login
                    flPlaylist.setVisibility(View.GONE);
                    flLoadingView.setVisibility(View.GONE);
                    flYoutubeLogin.setVisibility(View.VISIBLE);
                    flYoutubePrivateTip.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    if (codeInfo.has("redirect_url") &&
                            (StringUtil.isPlatform(mSearchContent, "youtube.com")
                                    || StringUtil.isPlatform(mSearchContent, "youtu.be")
                                    || StringUtil.isPlatform(mSearchContent, "tiktok.com")
                            )) {
                        // Read into an effectively final local because the click listener keeps
                        // it. Each reply of this kind replaces the previous listener.
                        String youRedirectUrl = codeInfo.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passing 0 for both animations makes jumpWithArgs skip the
                                // transition override. The extra flag asks the opened page to
                                // close itself automatically.
                                jumpWithArgs(IntentHelper.dispatch(getActivity(), DiscoverActivity.class)
                                        .putExtra("url_extra", youRedirectUrl)
                                        .putExtra("EXTRA_FLAG_AUTO_CLOSE", true)
                                        , 0, 0);
                            }
                        });
                        return;
                    }
                } else if (error.equalsIgnoreCase("10006")) { // limit
                    // The limit message comes from the server; this reply adds no rows and leaves
                    // the listed rows as they are, but a pending page request is ended.
                    CustomToast.showToast(getContext(), codeInfo.optString("msg"), R.drawable.ic_toast_success);
                    if (loadMore) {
                        searchResultAdapter.searchMore(false);
                        loadMore = false;
                    }
                    return;
                } else if (error.equalsIgnoreCase("10005")) { // private
                    flPlaylist.setVisibility(View.GONE);
                    flLoadingView.setVisibility(View.GONE);
                    flYoutubeLogin.setVisibility(View.GONE);
                    flYoutubePrivateTip.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    return;
                }
            }
            // The clear flag is set by initAndSearch with clearHistory true. Only the first reply
            // with data wipes the old rows, and the flag is then turned off so later pages append.
            if (jo.has("data")) {
                isLoadData = true;
                // The same block is read twice: as a string for the Gson mapping and as a
                // JSONObject to test for the "info" key.
                String data = jo.getString("data");
                if (clear) {
                    clearData();
                    clear = false;
                }
                JSONObject dataObject = jo.getJSONObject("data");
                isLoadAdDate = true;
                // An "info" key marks a single-link reply. The playlist header is hidden, the
                // footer removed, a type 3 row ensured at index 0, and one entity built from the
                // parsed DataBean and appended to both lists.
                if (dataObject.has("info")) { // single
                    showDataComplete();
                    csSearchResultUrlPlaylist.setVisibility(View.GONE);
                    int footerIndex = searchResultAdapter.getIndex(2);
                    if (footerIndex != -1) {
                        mList.remove(footerIndex);
                    }
                    int videoListIndex = searchResultAdapter.getIndex(3);
                    // Inserted only when absent, so repeated replies never stack a second type 3
                    // row at the top.
                    if (videoListIndex == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }

                    // Carries the id of the reply being shown, because onSearchResponse sets
                    // singleUrlCallbackId just before calling showData. getByCallBackId can then
                    // find this entity for later parse replies with the same id.
                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);

                    // The code block is read again for source_url. getJSONObject throws when the
                    // block is missing, and the outer catch then shows no-data on an empty list or
                    // stops the footer spinner.
                    JSONObject code = jo.getJSONObject("code");
                    String sourceUrl = code.optString("source_url");
                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean dataBean = (OriginDownloadData.DataBean) GsonUtils.jsonToObject(data, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(dataBean);
                    singleOriginDownloadData.setSourceUrl(sourceUrl);
                    mSingleSearchResultEntity.setTitle(dataBean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(dataBean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(dataBean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(dataBean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(sourceUrl);
                    mSingleSearchResultEntity.setViewCount(dataBean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(dataBean.getInfo().getPublishedAt());
                    // Each flag is true only when its list is present and holds at least one
                    // entry.
                    mSingleSearchResultEntity.setAudioExist(dataBean.getAudios() != null && dataBean.getAudios().size() > 0);
                    mSingleSearchResultEntity.setVideoExist(dataBean.getVideos() != null && dataBean.getVideos().size() > 0);
                    mSingleSearchResultEntity.setItemType(1);
                    // Links the entity to a matching library row so play actions reuse that fileId
                    // instead of adding a new one.
                    setSearchResultFileId(mSingleSearchResultEntity);
                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    int video_index = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(video_index);
                    // The dialog is loaded with the parsed data now. A later download tap goes
                    // through the mSingleSearchResultEntity branch and needs no new parse.
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                } else { // single & playlist
                    // Clearing the single-link state sends later download taps to the per-row
                    // branch, which parses each row on demand.
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;
                    csSearchResultUrlPlaylist.setVisibility(View.VISIBLE);
                    searchResults = (SearchResults) GsonUtils.jsonToObject(data, SearchResults.class);

                    // The old footer is removed before the new items are appended, so it can be
                    // re-added last only when another page exists.
                    int footerIndex = searchResultAdapter.getIndex(2);
                    if (footerIndex != -1) {
                        mList.remove(footerIndex);
                    }
                    // An empty page shows the no-data panel only when nothing is listed yet;
                    // otherwise the existing rows are just refreshed. This return also skips the
                    // reset of loadMore at the end.
                    if (searchResults == null || searchResults.getItems() == null || searchResults.getItems().isEmpty()) { // no data
                        if (searchResultAdapter.getData().isEmpty()) {
                            showNoData();
                        } else {
                            searchResultAdapter.notifyDataSetChanged();
                        }
                        return;
                    }

                    if (searchResults.getHeader() != null) {
                        tvPlaylistTitle.setText(searchResults.getHeader().getTitle());
                        // The count and the localized word are joined with a space: a header video
                        // count of 25 shows as "25 " followed by the videos string.
                        tvPlaylistNum.setText(searchResults.getHeader().getVideoCount()+" "+getString(R.string.videos));
                        tvPlaylistCreat.setText(searchResults.getHeader().getCreator());
                        // The first cover image is loaded, with the same default avatar used as
                        // both placeholder and error image.
                        PicassoUtils.loadImage(getContext(), ((SearchResults.HeaderBean.CoverBean) searchResults.getHeader().getCover().get(0)).getUrl(), ifPlaylistImg, R.drawable.ic_playlist_default_avatar, R.drawable.ic_playlist_default_avatar);
                    }

                    int playlistIndex = searchResultAdapter.getIndex(3);
                    if (playlistIndex == -1) {
                        mList.add(0, new BaseMultiEntity(3));
                    }
                    // Page-level audio and video flags are copied onto every item. Items are then
                    // typed as result rows and linked to local files before they are listed.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    setSearchResultType(searchResults.getItems(), 1);
                    setSearchResultFileId(searchResults.getItems()); // 返回本地歌曲 判断
                    mList.addAll(searchResults.getItems()); // 添加数据
                    batchDownloadList.addAll(searchResults.getItems());

                    // 内容匹配关键词列表
                    if (searchResults.getFit() != null && searchResults.getFit().size()>0) {
                        this.searchFitList.clear();
                        this.searchFitList.addAll(searchResults.getFit());
                    }

                    // The condition reduces to "next page link is non-empty". loadMoreUrl keeps
                    // its earlier value when a page has no link, and the batch screen receives it.
                    if (!TextUtils.isEmpty((searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) ? searchResults.getNextPage() : "")){
                        loadMoreUrl = searchResults.getNextPage();
                    }
                    // A footer is added only when the last row is not already a footer and the
                    // page reports a next page by flag, by token or by link. currentPage counts
                    // these pages: after page 1 reports a token, currentPage becomes 2 and
                    // getMoreUrl uses it for the page parameter.
                    if(!(mList.get(mList.size() - 1).getItemType() == 2) &&
                            (searchResults.isIs_next_page() || !TextUtils.isEmpty((searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) ? searchResults.getNextPageToken() : "") ||
                                    !TextUtils.isEmpty((searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) ? searchResults.getNextPage() : "")
                            )) {
                        currentPage++;
                        mList.add(new BaseMultiEntity(2)); // 加载更多
                    }

                    // The index is recomputed because rows were inserted and removed above, and
                    // the scroll listener compares it with visible positions to decide on the
                    // floating video.
                    int video_index = searchResultAdapter.getIndex(3);
                    searchResultAdapter.setVideoIndex(video_index);
                    showDataComplete();
                }
            }
            if (jo.has("code")) {
                JSONObject codeInfo = jo.getJSONObject("code");
                if (codeInfo.has("cate_id")) {
                    int cate_id = codeInfo.optInt("cate_id");
                    // Marks the items of searchResults as special only when cate_id is 2. This
                    // reads the last playlist-style page even when the reply was a single link.
                    setSpecialSearch(searchResults.getItems(), cate_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mList.isEmpty()) {
                showNoData();
            } else {
                searchResultAdapter.searchMore(false);
            }
        }
        loadMore = false;
    }

    /**
     * The transition override runs only when both animation ids are non-zero and the fragment is
     * still attached.
     */
    public void jumpWithArgs(Intent intent, int in, int out) {
        startActivity(intent);
        if (getActivity() != null) {
            if (in != 0 && out != 0) {
                getActivity().overridePendingTransition(in, out);
            }
        }
    }

    /**
     * Loads the library once, then compares each entity's media source key with every library
     * item's key. An entity without an id (0 or less) takes the id of the first match; later
     * matches change it only while the stored id is still 0 or less. The work grows as entities
     * times library items.
     */
    private void setSearchResultFileId(List<SearchResultEntity> entities) { // local -> add
        List<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        for (SearchResultEntity entity : entities) {
            String sourceType = LibraryFileItem.getMediaSource(entity.getUrl(), false);
            for (DataBaseManager.LibraryItem item : list) {
                String libraryItemType = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
                if (sourceType.equals(libraryItemType)) {
                    if (entity.getFileId() <= 0) {
                        entity.setFileId(item.mFileId);
                    }
                }
            }
        }
    }

    /**
     * Single-entity form: it stops at the first library item with the same source key and sets the
     * id only if the entity has none yet.
     */
    private void setSearchResultFileId(SearchResultEntity entity) { // local -> add
        List<DataBaseManager.LibraryItem> list = DataBaseManager.Instance(getContext()).getMusicAndPlaylist2();
        String sourceType = LibraryFileItem.getMediaSource(entity.getUrl(), false);
        for (DataBaseManager.LibraryItem item : list) {
            String libraryItemType = LibraryFileItem.getMediaSource(item.mMediaSourceUrl, false);
            if (sourceType.equals(libraryItemType)) {
                if (entity.getFileId() <= 0) {
                    entity.setFileId(item.mFileId);
                }
                break;
            }
        }
    }


    /**
     * Writes the same page-level flags onto every entity, replacing any per-item values.
     */
    public void setExists(List<SearchResultEntity> list, boolean audioExists, boolean videoExists) {
        for (SearchResultEntity searchResultEntity : list) {
            searchResultEntity.setAudioExist(audioExists);
            searchResultEntity.setVideoExist(videoExists);
        }
    }

    /**
     * Sets the special flag to true only for cate_id 2; any other value clears it on every item.
     */
    public void setSpecialSearch(List<SearchResultEntity> list, int cate_id) {
        for (SearchResultEntity searchResultEntity : list) {
            searchResultEntity.setSpecialSearch(cate_id == 2);
        }
    }

    private void setSearchResultType(List<SearchResultEntity> list, int itemType) {
        for (SearchResultEntity searchResultEntity : list) {
            searchResultEntity.setItemType(itemType);
        }
    }

    /**
     * Switches to the no-data panel. The second tip asks for a different URL when keyWord is a URL
     * and for different keywords otherwise. The last 11 characters of that message become an
     * underlined link to the help center: a 40-character message gets the span from 29 to 40.
     */
    private void showNoData() {
        flPlaylist.setVisibility(View.GONE);
        flLoadingView.setVisibility(View.VISIBLE);
        flYoutubeLogin.setVisibility(View.GONE);
        flYoutubePrivateTip.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        String msg;
        if (StringUtil.isUrl(keyWord)) {
            msg = getResources().getString(R.string.try_different_url);
        } else {
            msg = getResources().getString(R.string.try_different_keywords);
        }
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(com.belritra.okmusi.R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(getContext(),
                        LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        getResources().getString(R.string.me_help_center));
            }
        };
        // The start index is message length minus 11, so the localized message must be at least 11
        // characters long.
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(cs, msg, msg.length() - 11, msg.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    /**
     * Same panel as showNoData, shown for a script error reply, and it always uses the keyword
     * message whatever keyWord holds.
     */
    private void showNoDataScriptError() {
        flPlaylist.setVisibility(View.GONE);
        flLoadingView.setVisibility(View.VISIBLE);
        flYoutubeLogin.setVisibility(View.GONE);
        flYoutubePrivateTip.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        loadingView.showFirstTip(getResources().getString(R.string.no_results_found));
        String msg = getResources().getString(R.string.try_different_keywords);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(com.belritra.okmusi.R.color.colorPrimary));
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(getContext(),
                        LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        getResources().getString(R.string.me_help_center));
            }
        };
        loadingView.showSecondTip(StringUtil.getUnderLineSpannable(cs, msg, msg.length() - 11, msg.length()));
        loadingView.showNoDataBg(R.drawable.hint_no_search_data);
        loadingView.setMovementMethod();
    }

    /**
     * Batch download is enabled only when mList has more than two rows, counting the type 3 row
     * and any footer. For example, the top row plus one result gives 2 and keeps batch off.
     */
    private void showDataComplete() {
        flPlaylist.setVisibility(View.VISIBLE);
        flLoadingView.setVisibility(View.GONE);
        flYoutubeLogin.setVisibility(View.GONE);
        flYoutubePrivateTip.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        searchResultAdapter.setBatch(mList.size() > 2);
        searchResultAdapter.searchMore(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are bound and listeners set in onViewCreated.
        View root = inflater.inflate(R.layout.fragment_youtubeplaylist, container, false);

        return root;
    }

    /**
     * initView must run first, because initAdapter and initListener use the views it binds. The
     * search and parse listeners are set on the shared LinkMobileUtil instance, and replies are
     * filtered later by callback id. EventBus registration is undone in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        EventBus.getDefault().register(this);
        LinkMobileUtil.get().setSearchListener(this);
        LinkMobileUtil.get().setParseListener(this);
        initAdapter();
        initListener();
        initBottomDialog();
        initSingleDialog();
        bindPlayerService();
        LocalFolderUpgrade.Instance().setListener(this);
        initFixScriptDialog();
    }

    private void initView(View view) {
        csSearchResultUrlPlaylist  = (ConstraintLayout)view.findViewById(R.id.cs_search_result_url_playlist);
        ifPlaylistImg = (ImageFilterView)view.findViewById(R.id.if_playlist_img);
        tvPlaylistTitle = (TextView)view.findViewById(R.id.tv_playlist_title);
        tvPlaylistCreat = (TextView)view.findViewById(R.id.tv_playlist_creat);
        tvPlaylistNum = (TextView)view.findViewById(R.id.tv_playlist_num);
        tvPlaylistDownload = (CustomTextSkinView) view.findViewById(R.id.tv_playlist_download);
        rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        flPlaylist = (FrameLayout) view.findViewById(R.id.fl_playlist);
        flLoadingView = (FrameLayout) view.findViewById(R.id.fl_loading_view);
        flYoutubePrivateTip = (FrameLayout) view.findViewById(R.id.fl_youtube_private_tip);
        flYoutubeLogin = (FrameLayout) view.findViewById(R.id.fl_youtube_login);
        tvYoutubeLogin = (CustomTextSkinView) view.findViewById(R.id.tv_youtube_login);
    }
    private CustomTextSkinView tvYoutubeLogin;

    /**
     * Both lists are created fresh here, so every use of mList or batchDownloadList depends on
     * onViewCreated having run.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        searchResultAdapter = new SearchResultAdapter_New(recyclerView, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) data;
                }
            }
        });
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchResultAdapter);
        searchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is mList itself, so the position indexes straight into the
                // shown rows.
                BaseMultiEntity baseMultiEntity = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.iv_more:
                        showPop(view, baseMultiEntity);
                        break;
                    case R.id.iv_close:
                        showRemoveAdDialog("search_result_");
                        break;
                    case R.id.tv_download:
                        // Marks the next parse as coming from the download button, so a
                        // login-required reply does not open the login page.
                        isSearchPreview = false;
                        if (baseMultiEntity instanceof SearchResultEntity) {
                            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
                            // Three sources, in order: the row's own cached parse, then the
                            // single-link entity while one exists, whichever row was tapped, and
                            // otherwise a new parse. In the last case the dialog shows a loading
                            // state built from the row, and the matching parse reply later loads
                            // real formats.
                            if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                                singleDownloadDialog.setCallbackId(searchResultEntity.getCallbackId());
                                singleDownloadDialog.loadData(searchResultEntity, searchResultEntity.getDownloadData(), false);
                            } else if (mSingleSearchResultEntity != null) {
                                singleDownloadDialog.setCallbackId(singleUrlCallbackId);
                                singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                            } else {
                                OriginDownloadData fackDownloadData = OriginDownloadData.getFackDownloadData(searchResultEntity);
                                startParseUrl(searchResultEntity);
                                singleDownloadDialog.showLoading(searchResultEntity, fackDownloadData, true);
                            }
                            DataTrace.dataTrace(getContext(), "search_dl_more_format", null);
                        }
                        break;
                    case R.id.tv_title:
                        toSite(baseMultiEntity);
                        break;

                }
            }
        });
        searchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity item) {
                isSearchPreview = true;
                // Stored so a retry from the failed-video view can parse the same entity again.
                mCurParseEntity = item;
                if (getActivity() != null) {
                    // The floating video is closed first, so it never keeps showing an older item
                    // while the new one loads.
                    getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
                }
                // A row parsed before plays at once. The default video URL is used when one exists
                // and the default audio URL otherwise, and the audio flag is true exactly when
                // there is no default video.
                if (item.getCallbackId() > 0 && item.getDownloadData() != null) {
                    OriginDownloadData downloadData = item.getDownloadData();
                    downloadData.getData().setDefaultAudio();
                    downloadData.getData().setDefaultVideo();
                    String url = "";
                    if (downloadData.getData().getDefaultVideo() == null) { // 音频
                        if (downloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                            url = downloadData.getData().getDefaultAudio().getUrl();
                        }
                    } else {
                        if (downloadData.getData().getDefaultVideo() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultVideo().getUrl())) {
                            url = downloadData.getData().getDefaultVideo().getUrl();
                        } else if (downloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                            url = downloadData.getData().getDefaultAudio().getUrl();
                        }
                    }
                    boolean audio = downloadData.getData().getDefaultVideo() == null;
                    if (!TextUtils.isEmpty(url)) {
                        searchResultAdapter.setVideoInfo(url, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(), audio);
                        if (getActivity() != null) {
                            // The float player receives one comma-joined string: url "u", title
                            // "T", thumbnail "t" and no video give "u,T,t,true".
                            getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                    .putExtra("EXTRA_PARAMS", url + "," + downloadData.getData().getInfo().getTitle() + "," + downloadData.getData().getInfo().getThumbnail() + "," + audio));
                        }
                    }
                    // Set even when no URL was found, which lets the scroll listener float the
                    // video.
                    setVideoInfo = true;
                } else {
                    // Unparsed rows stop the current video and start a parse. The id is stored on
                    // both the entity and the adapter so onParseRemoteResponse recognizes the
                    // reply as a preview.
                    searchResultAdapter.stopVideo();
                    mParseCallbackId = parse(item.getUrl());
                    item.setCallbackId(mParseCallbackId);
                    searchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });
        searchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View startView, ParabolaView parabolaView, int callbackId, BaseMultiEntity item) {
                if (item instanceof SearchResultEntity) {
                    SearchResultEntity searchResultEntity = (SearchResultEntity) item;
                    // Non-pro users get the upgrade dialog instead of a one-tap download for items
                    // longer than 60 minutes.
                    if (!TextUtils.isEmpty(searchResultEntity.getDuration())
                            && !LinkApplication.getApplication().isPro()
                            && TimeLimitMoreThan60.isGreaterThan60Minutes(searchResultEntity.getDuration())) {
                        initUpgradeProDialog();
                        return;
                    }
                }

                // The fly-to-download animation runs only when DownloadLimit allows it, but
                // fastDownload runs either way.
                if (!DownloadLimit.getInstance().limitNoParabolaView()) {
                    parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
                }
                fastDownload(item);
            }
        });
        searchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bannerEntity) {
                // Opens the first broadcast's behavior URL only when the list, the behavior and a
                // non-empty URL are all present.
                if (bannerEntity.getBroadcasts() != null && bannerEntity.getBroadcasts().size() > 0 && ((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior() != null && !TextUtils.isEmpty(((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior().getUrl())) {
                    IntentHelper.toWeb(getContext(), ((BroadcastEntity) bannerEntity.getBroadcasts().get(0)).getBehavior().getUrl());
                }
            }
        });
        searchResultAdapter.setLoadingListener(this);
    }

    /**
     * The dialog submits [type, tag]: type 1 goes to login and type 2 to the purchase page, each
     * logging an analytics tag built from the tag. The inner tag variable shadows the method
     * parameter.
     */
    private void showRemoveAdDialog(String analyse) {
        RemoveAdDialog removeAdDialog = new RemoveAdDialog(getActivity());
        removeAdDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                int type = (int) objects[0];
                String analyse = (String) objects[1];
                if (type == 1) {
                    if (!TextUtils.isEmpty(analyse)) {
                        String tag = DataTrace.getAppendDataTrace(analyse, "ad_click_login");
                        DataTrace.dataTrace(getContext(), tag, null);
                    }
                    IntentHelper.toLogin(getActivity());
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(analyse)) {
                        String tag = DataTrace.getAppendDataTrace(analyse, "ad_click_upgrade");
                        DataTrace.dataTrace(getContext(), tag, null);
                    }
                    String url = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                    IntentHelper.toPriceSchema(getActivity(), url,"","", 2);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        String tag = DataTrace.getAppendDataTrace(analyse, "ad_free_show");
        DataTrace.dataTrace(getContext(), tag, null);
        removeAdDialog.showDialog(analyse);
    }

    /**
     * Returns true when the download is blocked, after showing the ads-or-pro dialog. Callers
     * start the download only when it returns false.
     */
    public boolean downloadLimit(Object downloadInfo, String url, boolean batch) {
        boolean limit = DownloadLimit.getInstance().downloadLimit(url);
        if (limit) {
            showPlayListAdAndProDialog(downloadInfo, url, batch);
        }
        return limit;
    }

    /**
     * Pro users see nothing here, yet downloadLimit still returns true for them, so the caller
     * does not download. Analytics indexes use 4 minus the remaining ad count: with 3 ads left the
     * tag becomes "limit_free_dl_show1".
     */
    private void showPlayListAdAndProDialog(Object downloadInfo, String url, boolean batch) {
        if (!LinkApplication.getApplication().isPro()) {
            AdsAndProNeoDialog mAdsAndProDialog = new AdsAndProNeoDialog(getActivity());
            mAdsAndProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onSubmit(Object... objects) {
                    int type = (int) objects[0];
                    // Type 0 opens the purchase page. Type 1 waits one second, then shows the
                    // rewarded ad with the download info from the dialog and the URL stored on it.
                    if (type == 0) {
                        if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                            if(!DownloadLimit.getInstance().limit()) {
                                DataTrace.formatDataTrace("limit_free_dl_show%d_upgrade", 4 -DownloadLimit.getInstance().getRestAdsCount(), null);
                            } else {
                                DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
                            }
                        } else {
                            DataTrace.dataTrace(getContext(), "limit_open_app_upgrade", null);
                        }
                        String payUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                        IntentHelper.toPriceSchema(getContext(), payUrl,"","", 2);
                    } else if (type == 1) { // 激励视频
                        PosterHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!DownloadLimit.getInstance().limit()) {
                                    DataTrace.formatDataTrace("limit_free_dl_show%d_watch_ads", 4 -DownloadLimit.getInstance().getRestAdsCount(), null);
                                }
                                loadPlayListWatchAd(objects[1], mAdsAndProDialog.getUrl());
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            if (!DownloadLimit.getInstance().showEveryDayDownloadLimit()) {
                if(!DownloadLimit.getInstance().limit()) {
                    DataTrace.formatDataTrace("limit_free_dl_show%d", 4 -DownloadLimit.getInstance().getRestAdsCount(), null);
                } else {
                    DataTrace.dataTrace(getContext(), "limit_free_dl_runout_show", null);
                }
            } else {
                DataTrace.dataTrace(getContext(), "limit_open_app_show", null);
            }
            // The batch flag and URL are set on the dialog after it is shown; the type 1 branch
            // reads the URL back when the user picks the ad.
            mAdsAndProDialog.showAdsAndProDialog(downloadInfo);
            mAdsAndProDialog.setBatch(batch);
            mAdsAndProDialog.setUrl(url);
        }
    }


    /**
     * Does nothing unless the ad SDK is initialized and the placement is ready. Every completion
     * state and any show failure call the callback, and only COMPLETED passes true.
     */
    private void loadPlayListWatchAd(final Object downloadInfo, String url) {
        if (UnityAdsManage.isInitialized() && UnityAds.isReady("anymusic_download_limit")) {
            UnityAds.show(getActivity(), "anymusic_download_limit", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                    onPlayListDownloadLimitAdsWatched(downloadInfo, url, false);
                }

                @Override
                public void onUnityAdsShowStart(String s) {

                }

                @Override
                public void onUnityAdsShowClick(String s) {

                }

                @Override
                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    if(unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        onPlayListDownloadLimitAdsWatched(downloadInfo, url, true);
                    } else if(unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.SKIPPED)) {
                        onPlayListDownloadLimitAdsWatched(downloadInfo, url, false);
                    } else {
                        onPlayListDownloadLimitAdsWatched(downloadInfo, url, false);
                    }
                }
            });
        }
    }

    /**
     * The ad is counted for the URL whatever the outcome. For string download info, the dialog
     * closes and 200 ms later the download event is posted; when the ad was not watched, a failure
     * toast follows the event.
     */
    private void onPlayListDownloadLimitAdsWatched(Object downloadInfo, String url, boolean adsWatched) {
        DownloadLimit.getInstance().onAdsWatched(url);
        if (downloadInfo instanceof String) {
            String JsonVal = (String) downloadInfo;
            if (singleDownloadDialog != null) {
                singleDownloadDialog.dismiss();
            }
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<String>(20007, JsonVal));
                    if (!adsWatched) {
                        CustomToast.showToast(getContext(), getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Searches only until the first data reply arrives, and clears the pause flag so load-more
        // works again.
        if (!isLoadData) {
            autoSearch();
        }
        isSearchDestroyed = false;
    }

    /**
     * A null entity is ignored. The id is stored on the entity for getByCallBackId and on the
     * dialog, which loads a reply only when its own id matches.
     */
    public void startParseUrl(SearchResultEntity searchResultEntity) {
        if (searchResultEntity == null) {
            return;
        }

        mParseCallbackId = parse(searchResultEntity.getUrl());
        searchResultEntity.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    private void initUpgradeProDialog() {
        // A new dialog is created and shown on every call.
        upgradeProDialog = new TimeLimitProDialog(getActivity());
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                DataTrace.dataTrace(getContext(), "search_dl_batch_upgrade", null);
                String payUrl = LinkApplication.getApplication().makeEntireUrl(R.string.buy_url);
                IntentHelper.toPriceSchema(getContext(), payUrl,"","", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        upgradeProDialog.show();
    }

    private SearchResultEntity mCurParseEntity;

    /**
     * Returns true when no download starts (null item, no audio, or limited) and false once the
     * event is scheduled. A default quality containing "p" maps to a video label: "720P" becomes
     * "720p", and an unlisted value such as "1080p60" falls back to "240p". Otherwise it maps to
     * music, where "320k" and "192k" are kept and anything else becomes "128k".
     */
    private boolean fastDownload(BaseMultiEntity item) {
        DataTrace.dataTrace(getContext(), "search_dl_one_click_download", null);
        if (item == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String url = "";
        String batchDownloadJson = "";
        if (item instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) item;
            if (!searchResultEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> list = new ArrayList<>();
            list.add(searchResultEntity);
            url = searchResultEntity.getUrl();
            String defaultQuality = LinkApplication.getApplication().getDefaultQuality();

            if (!TextUtils.isEmpty(defaultQuality) && (defaultQuality.contains("p") || defaultQuality.contains("P"))) {
                switch (defaultQuality.toLowerCase()) {
                    case "2160p":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "2160p");
                        break;
                    case "1440p":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1440p");
                        break;
                    case "1080p":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "1080p");
                        break;
                    case "720p":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "720p");
                        break;
                    case "480p":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "480p");
                        break;
                    case "360p":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "360p");
                        break;
                    default:
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", "240p");
                        break;
                }
            } else {
                switch (defaultQuality.toLowerCase()) {
                    case "320k":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "320k");
                        break;
                    case "192k":
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "192k");
                        break;
                    default:
                        batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "music", "128k");
                        break;
                }
            }
        }

        // Items that are not result entities keep an empty URL and JSON and are still passed to
        // the limit check.
        if (!downloadLimit(batchDownloadJson, url, true)) {
            String finalBatchDownload = batchDownloadJson;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted 400 ms later, after the fly animation started by the caller.
                    EventBusManager.sendEvent(new EventBase<String>(20007, finalBatchDownload));

                    if (!scrolling) {

                    } else {

                    }
                }
            }, 400);
            return false;
        }
        return true;
    }

    /**
     * Index 0 plays and index 1 adds to a playlist. Event 10005 is posted after either choice.
     */
    private void showPop(View v, BaseMultiEntity item) {
        CustomPopMenu pop = new CustomPopMenu(getContext(), v);
        pop.addItem(new PopMenuItem(R.drawable.ic_more_play, getResources().getString(R.string.play_music)));
        pop.addItem(new PopMenuItem(R.drawable.ic_more_playlist, getResources().getString(R.string.add_to_playlist)));
        pop.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object object) {
                switch (position) {
                    case 0:
                        playSingleMusic(item);
                        break;
                    case 1:
                        addPlaylist(item);
                        break;
                }
                EventBusManager.sendEvent(new EventBase<BaseMultiEntity>(10005));
            }
        }).show();
    }

    /**
     * Stops the inline video first. When the player list has no content yet, or another file is
     * current, the item is played; when the current file has the same positive fileId, the player
     * screen just opens. mPlayerService must already be bound.
     */
    public void playSingleMusic(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
            searchResultAdapter.playVideo(false);
            if (!mPlayerService.getPlayList().hasInit()) {
                playSingle(searchResultEntity, getActivity());
                return;
            }
            if (MusicPlayerList.getPlayer().getCurrentMusic().getFileId() == searchResultEntity.getFileId() && searchResultEntity.getFileId() > 0) {
                IntentHelper.showMusicPlayer(getActivity());
            } else {
                playSingle(searchResultEntity, getActivity());
            }
        }
    }

    /**
     * Ensures a library fileId, adds it to the playlist with this fragment as the listener
     * (results arrive in onNewPlaylistItem and the other playlist callbacks), opens the player and
     * shows a tip one second later.
     */
    private void playSingle(SearchResultEntity searchResultEntity, Activity activity) {
        if (searchResultEntity.getFileId() <= 0) {
            setSearchResultItemFileId(searchResultEntity);
        }
        DataBaseManager.Instance(activity).addToPlaylist(searchResultEntity.getFileId(), 1, true, this);
        DataTrace.dataTrace(getContext(), "search_result_single_play", null);
        IntentHelper.showMusicPlayer(activity);
        postDelayToast();
    }

    /**
     * Looks up the media source key with the flag true and then false. If neither lookup finds a
     * row, it adds a library row with mp3 format, 128k quality, the given title, URL, thumbnail
     * and duration, and both dates set to now as "yyyy.MM.dd HH:mm". The returned id is stored on
     * the entity.
     */
    private void setSearchResultItemFileId(SearchResultEntity searchResultEntity) {
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), true), true);
        if (libraryItem == null) {
            DataBaseManager.LibraryItem playlistItem = DataBaseManager.Instance(getContext()).getMusicBySourceUrl(LibraryFileItem.getMediaSource(searchResultEntity.getUrl(), true), false);
            if (playlistItem == null) {
                searchResultEntity.setFileId(DataBaseManager.Instance(getContext()).addToLibrary(
                        searchResultEntity.getTitle(),
                        0L,
                        "",
                        "mp3",
                        4,
                        "",
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"),
                        searchResultEntity.getUrl(),
                        searchResultEntity.getThumbnail(),
                        searchResultEntity.getDuration(),
                        "", "", "",
                        "128k", "", "",
                        1,
                        ""
                        )
                );
            } else {
                searchResultEntity.setFileId(playlistItem.mFileId);
            }
        } else {
            searchResultEntity.setFileId(libraryItem.mFileId);
        }
        L.e("setSearchResultItemFileId", searchResultEntity.toString());
    }

    private void postDelayToast() {
        // The Handler is tied to the calling thread's looper, so this must be called from a thread
        // with one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(getContext(), getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
            }
        }, 1000);
    }

    /**
     * Items without a duration are refused with a toast; otherwise the bottom playlist dialog
     * receives a minimal parse object built from the row.
     */
    public void addPlaylist(BaseMultiEntity baseMultiEntity) {
        if (baseMultiEntity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
            OriginParseData originParseData = new OriginParseData();
            OriginParseData.InfoBean info = new OriginParseData.InfoBean();
            info.setTitle(searchResultEntity.getTitle());
            info.setDuration(searchResultEntity.getDuration());
            info.setThumbnail(searchResultEntity.getThumbnail());
            originParseData.setUrl(searchResultEntity.getUrl());
            originParseData.setInfo(info);
            if (TextUtils.isEmpty(searchResultEntity.getDuration())) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
                return;
            }
            showBottomDialog(originParseData);
            DataTrace.dataTrace(getContext(), "search_result_add_to_playlist", null);
        }
    }

    public void showBottomDialog(Object data) {
        // The analytics event is logged even when the dialog is already showing and nothing new
        // opens.
        DataTrace.dataTrace(getContext(), "add_to_playlist_online", null);
        if (!bottomPlayListDialog.isShowing()) {
            bottomPlayListDialog.showDialog(data);
        }
    }


    private void initListener() {
        tvPlaylistDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(getContext(), "search_dl_batch_playlist", null);
                if(batchDownloadList != null && batchDownloadList.size() > 0) {
                    // The batch screen receives every loaded result, the next page link, and
                    // whether that link is non-empty, which tells it whether it can load further.
                    IntentHelper.toSearchBatch_New(getActivity(), batchDownloadList, loadMoreUrl, !TextUtils.isEmpty(loadMoreUrl), "1");
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle counts as scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Accumulates vertical offset since the last search; initAndSearch resets it to 0.
                mScrollHeight += dy;

                if (!(recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager)) {
                    return;
                }

                // The overlay is hidden on every scroll callback with this layout manager.
                mAssociateLayout.setVisibility(View.GONE);


                CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastComplete = layoutManager.findLastVisibleItemPosition();

                // Either position is -1 when no row is laid out, and nothing below can be judged
                // then.
                if (firstComplete == -1 || lastComplete == -1) {
                    return;
                }

                // If the video is hidden in the screen, float the small video.
                int videoIndex = searchResultAdapter.getVideoIndex();
                // The window extends one row beyond each edge: with rows 5 to 9 fully visible, a
                // video at index 4 counts as visible and one at 3 does not.
                boolean visibility = videoIndex >= firstComplete - 1 && videoIndex <= lastComplete + 1;
                if (!visibility) {
                    // The float opens only once per showing, not while the user has closed it, and
                    // only after a playable URL was set. It resumes at the inline player's current
                    // position.
                    if (searchResultAdapter.isVideoShow() && !floatShow && !closeByUser) {
                        if (setVideoInfo) {
                            L.e("VideoIndex", "playFloat");
                            floatShow = true;

                            if (getActivity() != null) {
                                getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_float_video").putExtra("EXTRA_SEEK_TO", searchResultAdapter.getVideoCurrentPosition()));
                            }
                        }
                    }
                }

                if (visibility) {
                    // Scrolling the video back into view re-allows floating after a user close.
                    closeByUser = false;
                }

                if (firstVisibleItem == videoIndex) {
                    // When the video row is the first visible one, the float is closed so the
                    // video does not play in both places.
                    closeFloatPlayer();
                }

                // The trigger fires on every scroll callback near the end, each time 200 ms later.
                // loadMore's flag and its footer check turn duplicates into no-ops.
                if (lastComplete >= mList.size() - 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                        }
                    }, 200);
                }
            }
        });
    }

    private String loadMoreUrl = "";

    /**
     * 是否正常滑动
     */
    private boolean scrolling;


    /**
     * Needs a footer as the last row and no page request pending, then sets the flag and shows the
     * footer spinner. Link searches prefer the next page link and otherwise swap in the token:
     * content "q=a&token=old&p=1" with token "new" becomes "q=a&p=1&token=new". Keyword searches
     * go through getMoreUrl.
     */
    public void loadMore() {
        if (isSearchDestroyed) {
            return;
        }
        if (!loadMore) {
            if (!(mList.get(mList.size() - 1).getItemType() == 2)) {
                return;
            }
            loadMore = true;
            searchResultAdapter.searchMore(true);
            if (StringUtil.isUrl(keyWord)) {
                if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                    // For search-list URLs the next page link is used without checking it; an
                    // empty or missing link ends the pending page in startSearch's catch.
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else {
                    if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                        mSearchContent = searchResults.getNextPage();
                        startSearch(mSearchContent);
                    } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                        startSearch(mSearchContent.replaceAll("&token=[^&]*", "") + "&token=" + searchResults.getNextPageToken());
                    } else {
                        // the page reports a next page by flag alone: nothing to ask for
                        loadMore = false;
                        searchResultAdapter.searchMore(false);
                    }
                }
            } else {
                String moreUrl = getMoreUrl(mSearchContent);
                // startSearch overwrites mSearchContent again with the normalized URL.
                mSearchContent = moreUrl;
                L.e("moreUrl", moreUrl);
                startSearch(mSearchContent);
            }
            DataTrace.dataTrace(getContext(), "search_result_more_click", null);
        }
    }

    /**
     * YouTube content with a next page link uses that link. Three other platform checks rebuild
     * the search URL from keyWord with the page number: currentPage 2 appends "&page=2". Any other
     * URL is requested again unchanged.
     */
    private String getMoreUrl(String url) {
        if (StringUtil.isYoutube(url) && searchResults.getNextPage() != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
            return searchResults.getNextPage();
        } else if (StringUtil.isSoundClound(url)) {
            return String.format(getResources().getString(R.string.soundcloud_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(url)) {
            return String.format(getResources().getString(R.string.four_shared_search_url), keyWord) + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(url)) {
            return String.format(getResources().getString(R.string.jamendo_search_url), keyWord) + "&page=" + currentPage;
        } else {
            return url;
        }
    }

    private void closeFloatPlayer() {
        // The close broadcast goes out only when the inline video is shown and the float is open,
        // and floatShow is then cleared.
        if (searchResultAdapter.isVideoShow()) {
            closeTabFloatPlayer();
        }
    }

    private void closeTabFloatPlayer() {
        if (floatShow) {
            floatShow = false;
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_close_float_video"));
            }
        }
    }

    private com.belritra.okmusi.LoadingView loadingView;

    private FrameLayout flPlaylist;
    private FrameLayout flLoadingView;
    private FrameLayout flYoutubePrivateTip;
    private FrameLayout flYoutubeLogin;


    private String keyWord;

    private SingleDownloadDialog singleDownloadDialog;

    private void closeItemVideoPlay() {
        if (searchResultAdapter != null) {
            searchResultAdapter.intentBatchStopPlayer();
        }
    }

    private void initBottomDialog() {
        // Reused across calls; init runs each time.
        if (bottomPlayListDialog == null) {
            bottomPlayListDialog = new BottomPlayListDialogPlus(getActivity());
        }
        bottomPlayListDialog.init();
    }

    /**
     * 普通下载对话框
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(getActivity());
        }
        // A single BroadcastEntity argument is ignored. Otherwise the dialog submits media, meta,
        // parse data, batch flag, label, animation view, target, container and an optional ninth
        // string. The dialog closes 800 ms later unless batch ends up true.
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                boolean batch = false;
                if (objects.length == 1 && (objects[0] instanceof BroadcastEntity)) {
                    return;
                } else {
                    Object media = objects[0];
                    Object meta = objects[1];
                    Object originDownloadData = objects[2];
                    Boolean isBatch = (Boolean) objects[3];
                    Object label = objects[4];
                    ParabolaView parabolaView = (ParabolaView) objects[5];
                    RelativeLayout downloadCmp = (RelativeLayout) objects[6];
                    ViewGroup fl = (ViewGroup) objects[7];
                    // Parsed data: items over 60 minutes go to the upgrade dialog for non-pro
                    // users. The batch flag routes to batchDownload, whose true result (not
                    // started) keeps the dialog open. A single download posts event 20005 400 ms
                    // after the animation, and a limited one keeps the dialog open.
                    if (originDownloadData instanceof OriginDownloadData) {
                        OriginDownloadData download = (OriginDownloadData) originDownloadData;
                        OriginDownloadData.DataBean.InfoBean info = download.getData().getInfo();
                        if (!TextUtils.isEmpty(info.getDuration())
                                && !LinkApplication.getApplication().isPro()
                                && TimeLimitMoreThan60.isGreaterThan60Minutes(info.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }

                        if (isBatch) {
                            String value = "";
                            if (objects.length >= 9) {
                                value = (String) objects[8];
                            }
                            batch = batchDownload(null, media, download, (String) meta, parabolaView, downloadCmp, fl, value);
                        } else {
                            if (media == null) {
                                CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                                return;
                            }

                            if (media instanceof OriginDownloadData.DataBean.VideosBean) {
                                OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) media;
                            } else if (media instanceof OriginDownloadData.DataBean.AudiosBean) {
                                OriginDownloadData.DataBean.AudiosBean audio = (OriginDownloadData.DataBean.AudiosBean) media;
                            }

                            String artist = null;
                            if (objects.length >= 9) {
                                artist = (String) objects[8];
                            }
                            // The ninth argument, when present, becomes the artist in the download
                            // JSON; the parse's meta is passed along too.
                            final String JsonVal = LinkConfig.getDownloadJson(download.getSourceUrl(), download.getData().getInfo(), artist, media, (String) meta, (String) label, download.getData().getMeta()); // file meta
                            if (!downloadLimit(JsonVal, download.getSourceUrl(), false)) {
                                parabolaView.startParabola(getActivity(), fl, downloadCmp, 600);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<String>(20005, JsonVal));
                                    }
                                }, 400);
                            } else {
                                batch = true;
                            }
                        }
                    } else if (originDownloadData instanceof SearchResultEntity) {
                        SearchResultEntity entity = (SearchResultEntity) originDownloadData;

                        if (!TextUtils.isEmpty(entity.getDuration())
                                && !LinkApplication.getApplication().isPro()
                                && TimeLimitMoreThan60.isGreaterThan60Minutes(entity.getDuration())) {
                            initUpgradeProDialog();
                            return;
                        }

                        if (isBatch) {
                            if (media == null) {
                                CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                                return;
                            }

                            if (media instanceof OriginDownloadData.DataBean.VideosBean) {
                                OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) media;
                            } else if (media instanceof OriginDownloadData.DataBean.AudiosBean) {
                                OriginDownloadData.DataBean.AudiosBean audio = (OriginDownloadData.DataBean.AudiosBean) media;
                            }
                            final String JsonVal = LinkConfig.getDownloadJson(entity.getUrl(), entity.getFileName(),
                                    entity.getDuration(), entity.getThumbnail(), media, (String) meta, (String) label);
                            if (!downloadLimit(JsonVal, entity.getUrl(), false)) {
                                parabolaView.startParabola(getActivity(), fl, downloadCmp, 600);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusManager.sendEvent(new EventBase<String>(20005, JsonVal));
                                    }
                                }, 400);
                            }
                            batch = true;
                        }
                    }
                }
                if (!batch) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 800);
                }
            }

            @Override
            public void onCancel() {

            }

        });
        singleDownloadDialog.setListener(this);
        // Position and item are kept so event 40002 can reapply the same selection later.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object data = adapter.getData().get(position);
                selectPosition = position;
                selectObj = data;
                setSelectData(position, data);
            }
        });
    }

    private Object selectObj;
    private int selectPosition;

    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;

    /**
     * The parameter named artist is the item to download: a result row uses the default quality as
     * is, while an audio or video format builds a new row titled artistSign when set and the parse
     * title otherwise, keeping the download path. Returns false once the event is scheduled, true
     * when nothing starts.
     */
    public boolean batchDownload(View curView, Object artist, OriginDownloadData originDownloadData, String downloadPath, ParabolaView parabolaView, final ViewGroup downloadCmp, final ViewGroup fl, String artistSign) {
        if (artist == null) {
            CustomToast.showToast(getContext(), getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String batchDownloadJson = null;
        if (artist instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) artist;
            if (!searchResultEntity.isAudioExist()) {
                CustomToast.showToast(getContext(), getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> list = new ArrayList<>();
            list.add(searchResultEntity);
            String url = searchResultEntity.getUrl();
            batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "music", LinkApplication.getApplication().getDefaultQuality());
        } else if (artist instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean audio = (OriginDownloadData.DataBean.AudiosBean) artist;
            OriginDownloadData.DataBean.InfoBean info = originDownloadData.getData().getInfo();
            List<SearchResultEntity> list = new ArrayList<>();
            if (TextUtils.isEmpty(artistSign)) {
                SearchResultEntity searchResultEntity = new SearchResultEntity(info.getTitle(), info.getThumbnail(), originDownloadData.getSourceUrl(), info.getDuration());
                searchResultEntity.setDownloadLocation(downloadPath);
                list.add(searchResultEntity);
            } else {
                SearchResultEntity searchResultEntity = new SearchResultEntity(artistSign, info.getThumbnail(), originDownloadData.getSourceUrl(), info.getDuration());
                searchResultEntity.setDownloadLocation(downloadPath);
                list.add(searchResultEntity);
            }
            batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "music", audio.getFormatNote());
        } else if (artist instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) artist;
            OriginDownloadData.DataBean.InfoBean info = originDownloadData.getData().getInfo();
            List<SearchResultEntity> list = new ArrayList<>();
            if (TextUtils.isEmpty(artistSign)) {
                SearchResultEntity searchResultEntity = new SearchResultEntity(info.getTitle(), info.getThumbnail(), originDownloadData.getSourceUrl(), info.getDuration());
                searchResultEntity.setDownloadLocation(downloadPath);
                list.add(searchResultEntity);
            } else {
                SearchResultEntity searchResultEntity = new SearchResultEntity(artistSign, info.getThumbnail(), originDownloadData.getSourceUrl(), info.getDuration());
                searchResultEntity.setDownloadLocation(downloadPath);
                list.add(searchResultEntity);
            }

            batchDownloadJson = LinkConfig.getBatchDownloadJson(getContext(), list, "video", video.getFormatNote());
        }
        // The limit check reads originDownloadData's source URL, so that argument must be non-null
        // on every branch.
        if (!downloadLimit(batchDownloadJson, originDownloadData.getSourceUrl(), true)) {
            // With a target view the animation flies into it in 400 ms; otherwise it flies to the
            // title view's download button in 600 ms.
            if (downloadCmp != null) {
                parabolaView.startParabola(getActivity(), fl, downloadCmp, 400);
            } else {
                parabolaView.startParabola(getActivity(), parabolaView.createAnimLayout(getActivity()), mBatchAnim.getDownload(), 600);
            }
            String finalBatchDownload = batchDownloadJson;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<String>(20007, finalBatchDownload));
                    if (!scrolling) {

                    } else {

                    }
                }
            }, 400);
            return false;
        }
        return true;
    }


    private FrameLayout mAssociateLayout;
    private boolean mBelriTraList;
    private SearchWebTitleView mBatchAnim;
    private String mSearchKeyword;


    /**
     * Position 0 or less, a null item, or a closed dialog make this a no-op.
     */
    public void setSelectData(int position, Object item) {
        if (position <= 0) {
            return;
        }
        if (item == null) {
            return;
        }
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        singleDownloadDialog.selectData(position, item);
    }

    /**
     * Prepares the adapter's player before the first search and clears earlier rows when the reply
     * arrives.
     */
    private void autoSearch() {
        searchResultAdapter.initPlayer();
        initAndSearch(mSearchKeyword, true);
    }

    private boolean clear;


    private int mScrollHeight = 0;

    /**
     * Stores the content and keyword and shows the loading panel. Without a network, the error
     * panel appears one second later and no request is sent. Exceptions are printed and swallowed.
     */
    private void initAndSearch(String url, boolean clearHistory) {
        try {
            clear = clearHistory;
            mScrollHeight = 0;
            mSearchContent = url;
            keyWord = url;
            showLoading();
            if (!NetWorkUtils.isNetAvaliable(getContext())) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1000);
                return;
            }

            searchKeyOrUrl(url, mSearchContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        flPlaylist.setVisibility(View.GONE);
        flLoadingView.setVisibility(View.VISIBLE);
        flYoutubeLogin.setVisibility(View.GONE);
        flYoutubePrivateTip.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        loadingView.initRetryText();
    }

    protected void showNetWorkError() {
        flPlaylist.setVisibility(View.GONE);
        flLoadingView.setVisibility(View.VISIBLE);
        flYoutubeLogin.setVisibility(View.GONE);
        flYoutubePrivateTip.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showFailed();
        loadingView.showFirstTip(getResources().getString(R.string.network_error));
        loadingView.showSecondTip(getResources().getString(R.string.please_check_your_network));
        loadingView.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * 开始搜索关键词或链接
     *
     * @param urlTitle
     * @param url
     */
    private void searchKeyOrUrl(String urlTitle, String url) {
        // An empty URL sends nothing and leaves the loading panel on screen. Otherwise the trimmed
        // title is saved to search history and the keyword is logged before the request.
        if (!TextUtils.isEmpty(url)) {
            RecordsDao.getInstance(getContext(), "search")
                    .addRecords(urlTitle.trim(), "", "", "search");
            searchWord(url.trim());
            startSearch(url);
        }
    }


    private void searchWord(String word) {
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", word);
        DataTrace.dataTrace(getContext(), "search_word", map);
    }

    /**
     * Normalizes the URL: TikTok links are converted, the search marker parameter is appended once
     * when required, and the list marker is added only on the first call because mBelriTraList is
     * cleared after it. mSearchContent then takes the final URL so onSearchResponse's equality
     * check passes.
     */
    public void startSearch(String url){
        try {
            url = url.trim();
            mSearchUrl = url;
            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {//处理Tiktok链接转换问题
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }
            if (StringUtil.belriTraSearchNew(mSearchUrl) && !mSearchUrl.contains("&BelriTraSearch=1")) {
                mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
            }
            if (mBelriTraList) {
                if (StringUtil.belriTraSearch(mSearchUrl) && !mSearchUrl.contains("&BelriTraList=1")) {
                    mSearchUrl = mSearchUrl.concat("&BelriTraList=1");
                }
                mBelriTraList = false;
            }

            mSearchContent = mSearchUrl;
            L.e("startSearchSKJLFJSLK",mSearchUrl+",");
            mSearchCallbackId = search(mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
            // a next page that could not be asked for, such as an empty next-page link
            if (loadMore) {
                loadMore = false;
                searchResultAdapter.searchMore(false);
            }
        }
    }


    public int search(String url) {
        // Cookies stored for the URL are sent with the request; the returned id identifies the
        // reply.
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        int searchId = LinkMobileUtil.get().search(url.trim(), cookies);
        L.e("search", searchId + ",\t" + url.trim());
        return searchId;
    }

    public int parse(final String url) {
        // Like search, but asks for a parse of one item; the id comes back in
        // onParseRemoteResponse.
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        final int parseId = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookies);
        L.e("parseUrl", parseId + ",\t" + url.trim());
        return parseId;
    }

    private void toSite(BaseMultiEntity item) {
        if (item instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) item;
            Map<String, String> params = new HashMap<>();
            params.put("url", searchResultEntity.getUrl());
            DataTrace.dataTrace(getContext(), "url_click", params);
            IntentHelper.toDiscover(getActivity(), searchResultEntity.getUrl());
        }
    }

    private void bindPlayerService() {
        // On connect the service gets this fragment as its listener and is handed to the title
        // view. On disconnect the listener is removed and the reference cleared.
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                mPlayerService = binder.getService();
                mPlayerService.setListener(YouTubePlaylistFragment.this);

                mBatchAnim.initPlayer(mPlayerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mPlayerService.removeListener(YouTubePlaylistFragment.this);
                mPlayerService = null;
            }
        };
        // Binding happens only when attached; onDestroyView unbinds only if the service connected.
        if (getActivity() != null) {
            getActivity().bindService(new Intent(getContext(), PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onSearchResponse(int callbackId, int state, String result) {
        // The first guard drops replies to superseded requests; the second also requires the
        // reply's URL state to match the current content, except for TikTok links.
        if (mSearchCallbackId != callbackId) {
            return;
        }
        if (!(StringUtil.isPlatform(mSearchUrl, "tiktok") || mSearchUrl.equals(mSearchContent))) {
            return;
        }

        L.e(getClass().getSimpleName() + "-->onSearchResponse", "" + result);
        // Ads are requested only for non-pro users and only before any data reply has arrived.
        if (!LinkApplication.getApplication().isPro() && !isLoadAdDate) {
            mAdvPresenter.getAdvertisements(getContext(), BannerEntity.class);
        }

        singleUrlCallbackId = callbackId;
        showData(result);
    }

    @Override
    public void onAdvResponse(Object obj) {
        ResponseBean responseBean = (ResponseBean) obj;
        try {
            // Only replies with error "00000" are used. Each banner whose bar is "home_banner_ads"
            // becomes a type 4 row at index 3 when at least four rows exist, is appended when
            // fewer exist, and is dropped on an empty list. With six rows, a banner goes to index
            // 3 and the old row 3 moves to 4. Several banners each go to index 3, so the later
            // ones end up above the earlier ones.
            if (!responseBean.getCode().getError().equals("00000")) {
                return;
            }
            if (responseBean.getData() instanceof String) {
                String jsonStr = (String) responseBean.getData();
                Log.d("search_result_view", "onAdvResponse: "+jsonStr);
                List<BannerEntity> entityList = LinkConfig.getBannerData(jsonStr);
                if (entityList != null && entityList.size() > 0) {
                    for (int i = 0; i < entityList.size(); i++) {
                        BannerEntity entity = entityList.get(i);
                        if (entity.getBroadcastRect() != null && entity.getBroadcastRect().getBar().equals("home_banner_ads")) {
                            entity.setItemType(4);
                            if (mList.size() >= 4) {
                                mList.add(3, entity);
                            } else if (mList.size() > 0){
                                mList.add(entity);
                            }
                            searchResultAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseRemoteResponse(int callbackId, int state, String result) {
        // Nothing is handled until a parse has started. Replies are then matched to a row by the
        // callback id stored on the entity, and replies for unknown ids are dropped.
        if (mParseCallbackId == -1){
            return;
        }
        SearchResultEntity localParse = getByCallBackId(callbackId);
        if (localParse == null) {
            return;
        }
        L.e("SRAN-->onParseRemoteResponse", "" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code")) {
                JSONObject jo = jsonObject.getJSONObject("code");
                String error = jo.optString("error");
                String redirectUrl = jo.optString("redirect_url");
                if (error.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    // The script error is shown only when the dialog is not showing and the
                    // activity is alive; the flag is set either way for the retry path.
                    if (singleDownloadDialog.isShowing() || getActivity() == null || getActivity().isFinishing()) {
                    } else {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                }
                // Login is opened only for preview parses with a redirect URL. Starting from the
                // application context needs FLAG_ACTIVITY_NEW_TASK. Parsing continues below either
                // way.
                if (error.contains("10003")) {
                    if (isSearchPreview && !TextUtils.isEmpty(redirectUrl)) {
                        DataTrace.dataTrace(getContext(), "url_user_login", null);
                        Intent intent = new Intent(LinkApplication.getApplication(), WebLoginDiscoverActivity.class);
                        intent.putExtra("url_extra", redirectUrl);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        LinkApplication.getApplication().startActivity(intent);
                    }
                }
            }
            OriginDownloadData downloadData = (OriginDownloadData) GsonUtils.jsonToObject(result, OriginDownloadData.class);
            // Only error "0000" counts as success. The parse is cached on the row, so later taps
            // reuse it without parsing again.
            if (downloadData.getCode() != null && "0000".equals(downloadData.getCode().getError())) {
                localParse.setDownloadData(downloadData);
                downloadData.setSourceUrl(localParse.getUrl());
                // A reply whose id matches the adapter's pending preview plays inline, with video
                // preferred over audio. The parse id is then reset to -1 so later replies go to
                // the dialog path.
                if (searchResultAdapter.getParseId() != -1 && searchResultAdapter.getParseId() == callbackId) { // 直接播放
                    boolean audio;
                    String url;
                    // 先视频
                    downloadData.getData().setDefaultVideo();
                    downloadData.getData().setDefaultAudio();
                    if (downloadData.getData().getDefaultVideo() == null) {
                        url = downloadData.getData().getDefaultAudio().getUrl();
                    } else {
                        url = downloadData.getData().getDefaultVideo().getUrl();
                    }
                    audio = downloadData.getData().getDefaultVideo() == null;
                    searchResultAdapter.setVideoInfo(url, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(), audio);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_set_float_video_msg")
                                .putExtra("EXTRA_PARAMS", url + "," + downloadData.getData().getInfo().getTitle() + "," + downloadData.getData().getInfo().getThumbnail() + "," + audio));
                    }
                    setVideoInfo = true;
                    searchResultAdapter.setParseId(-1);
                } else {
                    // Otherwise the dialog loads the data only when it is showing for this same
                    // callback id.
                    if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == callbackId) {
                        singleDownloadDialog.loadData(localParse, downloadData, false);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while a preview is pending and the video is shown puts a failed tip in the
            // adapter's loading view; its retry reaches onFailedClickListener.
            if (searchResultAdapter.getParseId() != -1) { // video
                if (searchResultAdapter.isVideoShow()) {
                    if (searchResultAdapter.getLoadingView() != null) {
                        searchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                        searchResultAdapter.getLoadingView().showFailed();
                    }
                }
            }
        }
    }

    /**
     * Starts at 1 and rises by one each time showData adds a footer; getMoreUrl uses it for page
     * numbers.
     */
    private int currentPage = 1;
    /**
     * True while a next-page request is pending. showData resets it on most paths, and
     * startSearch's catch resets it when no request could be sent.
     */
    private boolean loadMore;
    /**
     * True once the inline player has a playable URL; the scroll listener floats the video only
     * then.
     */
    private boolean setVideoInfo;


    @Override
    public void onResetLocation(String path, boolean showToast) {
        // Applies only while the dialog is showing. The row matched by the dialog's callback id
        // stores the new path, and the dialog shows it.
        if (!singleDownloadDialog.isShowing()) {
            return;
        }
        SearchResultEntity localParse = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (localParse != null) {
            localParse.setDownloadLocation(path);
        }
        singleDownloadDialog.resetDownloadPath(path);
    }

    /**
     * Returns the first adapter row with this id, or null for -1 or no match.
     */
    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1) {
            return null;
        }

        for (BaseMultiEntity entity : searchResultAdapter.getData()) {
            if (entity instanceof SearchResultEntity) { // clicked SearchResultEntity
                SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
                if (searchResultEntity.getCallbackId() == callbackId) {
                    return searchResultEntity;
                }
            }
        }
        return null;
    }

    @Override
    public void onFailedClickListener() {
        // Retry priority: a pending preview re-parses the current entity; a showing dialog opens
        // the fix-script dialog only after a script error; then a search script error opens it;
        // otherwise the original keyword is searched again with old rows cleared.
        if (searchResultAdapter.getParseId() != -1) { // 视频解析失败
            if (searchResultAdapter.isVideoShow() && searchResultAdapter.getLoadingView() != null && mCurParseEntity != null) {
                searchResultAdapter.getLoadingView().showLoading();
                mParseCallbackId = parse(mCurParseEntity.getUrl());
                mCurParseEntity.setCallbackId(mParseCallbackId);
                searchResultAdapter.setParseId(mParseCallbackId);
            }
            return;
        }
        if (singleDownloadDialog.isShowing()) { // 下载弹窗解析失败
            if (parseScriptError) {
                showFixScriptDialog();
                return;
            }
            return;
        }
        if (searchScriptError) {
            showFixScriptDialog();
            return;
        }
        initAndSearch(mSearchKeyword, true);
    }


    /**
     * Both callbacks are empty; the dialog only runs startFixScript when shown.
     */
    private void initFixScriptDialog() {
        mFixScriptDialog = new FixScriptDialog(getActivity());
        mFixScriptDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showFixScriptDialog() {
        // startFixScript runs only when the dialog is not already showing, so repeated retries do
        // not restart it.
        if (!mFixScriptDialog.isShowing()) {
            mFixScriptDialog.startFixScript();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Unbinding happens only when the service
        // connected.
        EventBus.getDefault().unregister(this);
        if (mPlayerService != null) {
            mPlayerService.removeListener(this);
            getActivity().unbindService(mPlayerServiceConnection);
            mPlayerService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the floating video if this fragment opened it.
        closeFloatPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks pending load-more posts while paused; onResume clears it.
        isSearchDestroyed = true;
    }

    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean isListLoopFinished) {
        // Converts the playlist row, including the live flag, adds it to the bound service,
        // refreshes the bottom layout and notifies the adapter on the UI thread. mPlayerService
        // must be bound.
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId,
                item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
                item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat,
                item.mState, item.mDate, item.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(musicItem));
        mPlayerService.addMusic(musicItem, isListLoopFinished);
        MidLayoutViewPlus.Instance().refreshStatus(mPlayerService);
        notifySearchResultAdapter();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        MusicContent.MusicItem musicItem = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId,
                item.mCoverUrl, item.mShowname, "", item.mDuration, item.getAbsolutePath(),
                item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat,
                item.mState, item.mDate);
        // The row is queued to play next; this conversion leaves out the live flag.
        mPlayerService.getPlayList().addToNextPlay(musicItem);
        notifySearchResultAdapter();
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
        List<MusicContent.MusicItem> playlist = new ArrayList<MusicContent.MusicItem>();
        MusicContent.MusicItem item = null;
        for (DataBaseManager.PlaylistItem pitem : list) {
            item = new MusicContent.MusicItem(pitem.mPlaylistId, pitem.mFileId, pitem.mCoverUrl,
                    pitem.mShowname, "", pitem.mDuration, pitem.getAbsolutePath(), pitem.mSourceUrl,
                    pitem.mVideoUrl, pitem.mMediaUrl, pitem.mMediaLocation, pitem.mFormat,
                    pitem.mState, pitem.mDate);
            playlist.add(item);
        }
        // The player list is replaced even with an empty list. Playback starts from the first
        // item's fileId only when items exist and the fragment is attached.
        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0) {
            // playFile
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(getActivity());
                    DataTrace.dataTrace(getContext(), "search_result_play_all", null);
                    postDelayToast();
                }
            });
        }
    }

    private void notifySearchResultAdapter() {
        if (getActivity() != null) {
            // Posted to the UI thread so callers on any thread can refresh the list.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResultAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClearAllPlayMusic() {

    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> list, int addType) {

    }

    @Override
    public void onCurrentPlayMusicChanged(Object musicItem, int state) {
        // refresh status
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mBatchAnim.refreshPlayState(mPlayerService, false);
    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean update) {

    }

    @Override
    public void onPlaylistMultiRemove(List list) {

    }

    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity searchResultEntity = (SearchResultEntity) mList.get(i);
                if (searchResultEntity.getFileId() <= 0) {
                    continue;
                }
                if (searchResultEntity.getFileId() == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void notifySearchResultAdapterItem(int position) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchResultAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase eventBase) {
        // Delivered on the main thread. Code 10004 clears the title view's play state and 10003
        // refreshes it. Code 8002 clears floatShow and sets closeByUser. Code 8001 seeks the
        // inline video to the integer in the event's data when it is shown. Code 40002 reapplies
        // the last dialog selection.
        switch (eventBase.getCode()) {
            case 10004:
                mBatchAnim.clearPlay(true);
                break;
            case 10003:
                // refresh play state
                mBatchAnim.refreshPlayState(mPlayerService, false);
                break;
            case 8002:
                floatShow = false;
                closeByUser = true;
                break;
            case 8001:
                 if (searchResultAdapter.isVideoShow()) {
                    int seekTo = (int) eventBase.getData();
                    searchResultAdapter.seekTo(seekTo);
                }
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                break;
        }
    }

    /**
     * closeByUser blocks automatic floating until the video scrolls back into view; floatShow
     * records whether this fragment opened the float.
     */
    private boolean closeByUser;
    private boolean floatShow;

    @Override
    public void onParabolaEnd() {

    }

    public void clearData() {
        // Empties both row lists and scrolls to the top. The next showData steps add new rows to
        // the same list objects.
        mList.clear();
        batchDownloadList.clear();
        recyclerView.scrollToPosition(0);
    }
}
