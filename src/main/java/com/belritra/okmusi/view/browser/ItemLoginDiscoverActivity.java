/*
 * In-app browser screen for one page at a time. It loads a URL from the launching intent and sends
 * the shown page's URL to a remote parser. The parse result then opens either a download dialog or
 * an add-to-playlist dialog. initEvent wires the web view, listeners and dialogs before loadUrl
 * starts the page. Page callbacks (onLoading, loadFinish) reset and then re-enable the bottom
 * buttons. Button taps set parseDownload or add_playlist, and startParse sends the request whose
 * id becomes mCurCallbackId. onParseRemoteResponse accepts only that id and routes the reply by
 * the flags, so the flags and cached parse results are shared state that every navigation clears.
 */
package com.belritra.okmusi.view.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.config.LinkConfig;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.InstagramGuardView;
import com.belritra.okmusi.custom.ParabolaView;
import com.belritra.okmusi.custom.ShadowLayout;
import com.belritra.okmusi.custom.TiktokGuardView;
import com.belritra.okmusi.custom.callback.onSourceGuardListener;
import com.belritra.okmusi.custom.title.DiscoverTitleView;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.dialog.BottomPlayListDialogPlus;
import com.belritra.okmusi.dialog.SingleDownloadDialog;
import com.belritra.okmusi.dialog.discover.DiscoverDownloadDialog;
import com.belritra.okmusi.dialog.discover.DiscoverPlaylistDialog;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.pop.CustomDownloadTip;
import com.belritra.okmusi.pop.CustomMoreTip;
import com.belritra.okmusi.pop.CustomPopMenu;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.ColorHelper;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as its own listener for several sources: parse, browser-database and folder-upgrade
 * listeners are registered in initEvent, and the player listener is registered when the service
 * connects. All of them are removed in onDestroy.
 */
public class ItemLoginDiscoverActivity extends BaseLinkActivity implements DiscoverTitleView.DiscoverTitleListener,
		LinkWebView.LinkWebViewUrlListener, LinkWebView.LinkWebViewFetchTitleListener,
		LinkWebviewLayout.PageFinishListener, OnParseRemoteUrlListener,
		LocalFolderUpgrade.UpdateLocationListener,
		LoadingView.LoadingViewListener, DataBaseManager.BrowserListener,
		PlayerServicePlus.PlayMusicChangeListener {
	protected String mTitle;
	@ViewInject(R.id.web_view)
	protected LinkWebviewLayout linkWebviewLayout;
	@ViewInject(R.id.discover_title)
	protected DiscoverTitleView mTitleView;

	/**
	 * Re-read from the intent on every loadUrl call. loadFinish and showDiscoverGuard compare it
	 * against exact literal URLs, so a trailing slash changes the outcome.
	 */
	protected String originalUrl;
	@ViewInject(R.id.ll_download)
	private LinearLayout mLDownload;
	@ViewInject(R.id.card_download)
	private ShadowLayout mCardDownload;
	@ViewInject(R.id.ll_download_loading)
	private LinearLayout mLProgressDownload;
	@ViewInject(R.id.ll_playlist_loading)
	private LinearLayout mLProgressPlaylist;
	@ViewInject(R.id.discover_add_btn)
	private ImageView mAddBtn;
	@ViewInject(R.id.ll_discover_add)
	private LinearLayout mAddLayout;
	@ViewInject(R.id.tiktok_guard)
	private TiktokGuardView tiktokGuardView;
	@ViewInject(R.id.instagram_guard)
	private InstagramGuardView instagramGuardView;
	private ServiceConnection mPlayerServiceConnection;
	private SingleDownloadDialog singleDownloadDialog;
	private DiscoverDownloadDialog discoverDownloadDialog;
	private DiscoverPlaylistDialog discoverPlaylistDialog;
	/**
	 * Runs every delayed step on this screen: button restores, timer resumes, guide tips, dialog
	 * dismissals and the delayed mute.
	 */
	private PostHandler handler = new PostHandler();
	private String title;
	private BottomPlayListDialogPlus bottomPlayListDialog;
	/**
	 * Parse result cached for playlist adding on the current page; cleared by onLoading and
	 * initAll so it never outlives the page it came from.
	 */
	private OriginParseData originParseData;
	/**
	 * Parse result cached for downloading on the current page. While it is non-null,
	 * actionDownloading reopens the dialog instead of parsing again.
	 */
	private OriginDownloadData originDownloadData;
	/**
	 * True while a download parse is in flight. addPlaylist ignores taps while it is set, and
	 * onParseRemoteResponse clears it when the reply arrives.
	 */
	private boolean parseDownload;
	/**
	 * True while a playlist parse is in flight. addDownload ignores taps while it is set, and
	 * onParseRemoteResponse clears it first.
	 */
	private boolean add_playlist;
	private String mSuggestion;
	/**
	 * Music stream volume saved by mute and written back by unmute; it starts at 0.
	 */
	private int currrentVolume;
	/**
	 * Decoded, and for TikTok normalized, form of the URL most recently sent to parse.
	 */
	private String parseUrl;
	private String cookies = "";

	private PlayerServicePlus playerService;
	private boolean initAll;
	/**
	 * Read from the intent extra. When true, the Instagram guard view is skipped, loadFinish may
	 * close the screen after Instagram cookies are set, and the first-run guide tips are not
	 * shown.
	 */
	private boolean autoClose;

	/**
	 * Which tap started the current parse: -1 before any tap, action_download (0) or
	 * action_add_playlist (1). startParse uses it to re-set the matching in-flight flag.
	 */
	private int action=-1;
	private int action_download=0, action_add_playlist=1;

	private boolean loading;
	/**
	 * One-shot request from the intent to start a download as soon as a page finishes loading;
	 * loadFinish clears it on the first finished page.
	 */
	private boolean loadAndDownload;
	/**
	 * Id returned by the latest parse call. Replies carrying any other id are dropped, so a newer
	 * request makes older replies stale.
	 */
	private int mCurCallbackId=-1;
	/**
	 * Set by the guard views' startDownload callbacks so the next loadUrl passes that platform's
	 * guard. Nothing in this class sets them back to false.
	 */
	private boolean tiktok=false,ins=false;
	/**
	 * Makes showDiscoverGuard run its body at most once per activity instance.
	 */
	private boolean flag;
	@ViewInject(R.id.discover_extral_dwbtn)
	private ImageView mDwBtnLayout;
	/**
	 * Set when a parse reply reports error "20002". While it is set, the dialog's retry opens the
	 * fix-script dialog instead of parsing again.
	 */
	private boolean parseScriptError;
	/**
	 * Steps back through the web view's history first and closes the screen only when there is
	 * nothing left to go back to.
	 */
	@Override
	public void onBackPressed() {
		backward();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_discover;
	}

	@Override
	protected void onInitPresenters() {

	}

	@Override
	protected KyoBasePresenter[] getPresenters() {
		return new KyoBasePresenter[0];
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
	protected boolean hasRegistor() {
		return true;
	}

	@Override
	protected boolean immersion() {
		return true;
	}

	/**
	 * The dialogs are created before loadUrl because loadUrl calls initAll and dimissSingleDialog,
	 * which both use singleDownloadDialog. The guard listeners are attached afterwards; each one
	 * flags its platform as accepted and reruns loadUrl, which reads the intent again.
	 */
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		linkWebviewLayout.init(this);
		linkWebviewLayout.clearHistory();
		linkWebviewLayout.setEnableLeftRightMove(true);
		linkWebviewLayout.setUrlListener(this);
		linkWebviewLayout.filterError(true);
		linkWebviewLayout.setFetchTitleListener(this);
		linkWebviewLayout.setPageFinishListener(this);
		if (showImmersion()) {
			// In immersive mode, pads the title bar by the status bar height so it is not drawn
			// under it.
			StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
		}
		mTitleView.setTitleListener(this);
		LinkMobileUtil.get().setParseListener(this);
		DataBaseManager.Instance(this).addBrowserListener(this);
		LocalFolderUpgrade.Instance().setListener(this);
		initBottomDialog();
		initDiscoverBottomDownloadDialog();
		initDiscoverBottomPlaylistDialog();
		initSingleDialog();
		getDownloadCount();
		initAdsAndPro();
		loadUrl();
		bindPlayerService();
		initFixScriptDialog();
		tiktokGuardView.setListener(new onSourceGuardListener() {
			@Override
			public void startDownload() {
				tiktok=true;
				loadUrl();
			}
		});
		instagramGuardView.setListener(new onSourceGuardListener() {
			@Override
			public void startDownload() {
				ins=true;
				loadUrl();
			}
		});
	}

	/**
	 * playerService stays null until onServiceConnected runs. BIND_AUTO_CREATE starts the service
	 * if it is not already running. On connect, the title view is given the player so it can show
	 * play state.
	 */
	private void bindPlayerService() {
		mPlayerServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
				playerService = binder.getService();
				playerService.setListener(ItemLoginDiscoverActivity.this);
				mTitleView.initPlayer(playerService, false);
			}

			public void onServiceDisconnected(ComponentName className) {
				playerService.removeListener(ItemLoginDiscoverActivity.this);
				playerService = null;
			}
		};
		bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Reads all three extras again on every call, so onNewIntent and the guard callbacks see
	 * current values. Example: a TikTok URL with tiktok still false shows the TikTok guard and
	 * returns without loading; after the guard calls back, tiktok is true and the page loads. An
	 * empty URL changes nothing.
	 */
	private void loadUrl() {
		loadAndDownload=getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD",false);
		originalUrl = getIntent().getStringExtra("url_extra");
		autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
		if (!TextUtils.isEmpty(originalUrl)) {
			mTitleView.setUrl(originalUrl);
			if (StringUtil.isPlatform(originalUrl,"tiktok")) {
				if (!tiktok){
					tiktokGuardView.setVisibility(View.VISIBLE);
					return;
				}
			}else if (StringUtil.isPlatform(originalUrl,"instagram")&&!autoClose){
				if (!ins){
					instagramGuardView.setVisibility(View.VISIBLE);
					return;
				}
			}
			// Both guards are hidden before loading so a guard left over from an earlier intent
			// does not cover the new page.
			tiktokGuardView.setVisibility(View.GONE);
			instagramGuardView.setVisibility(View.GONE);
			initAll(true);
			linkWebviewLayout.loadUrl(originalUrl);
			dimissSingleDialog();
		}
	}

	@Override
	public void onMessageEvent(EventBase event) {
		super.onMessageEvent(event);
		switch (event.getCode()) {
			case 5001:
				getRemoveAdLogin();
				break;
			case 40002:
				dimissRemoveAdDialog();
				hideDownloadBanner();
				break;
			case 10003:
				mTitleView.refreshPlayState(playerService, false);
				break;
			case 10004:
				mTitleView.clearPlay(false);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that loadUrl reads the new extras rather than the ones
		// from the first launch.
		setIntent(intent);
		loadUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fills the format string in resId with home_url as its first argument and version_str as its
	 * second.
	 */
	public String makeEntireUrl(int resId) {
		return String.format(getResources().getString(resId),
				getResources().getString(R.string.home_url),
				getResources().getString(R.string.version_str));
	}

	/**
	 * The dialog object is created once, but init runs on every call.
	 */
	private void initBottomDialog() {
		if (bottomPlayListDialog == null) {
			bottomPlayListDialog = new BottomPlayListDialogPlus(this);
		}
		bottomPlayListDialog.init();
	}

	private void initDiscoverBottomDownloadDialog() {
		if (discoverDownloadDialog == null) {
			discoverDownloadDialog = new DiscoverDownloadDialog(this);
		}
	}

	private void showDiscoverBottomDownload() {
		if (!discoverDownloadDialog.isShowing()) {
			discoverDownloadDialog.show();
		}
	}

	private void initDiscoverBottomPlaylistDialog() {
		if (discoverPlaylistDialog == null) {
			discoverPlaylistDialog = new DiscoverPlaylistDialog(this);
		}
	}

	/**
	 * Joins two tip strings and colors only the second part with the theme's primary color.
	 * Example: if s has 10 characters and s3 has 5, the span covers indices 10 to 15. Does nothing
	 * while the dialog is already showing.
	 */
	private void showDiscoverBottomPlaylist() {
		if (!discoverPlaylistDialog.isShowing()) {
			String s = getResources().getString(R.string.tip_discover_playlist);
			String s3 = getResources().getString(R.string.tip_discover_playlist2);
			String tip = s + s3;
			SpannableString spannableString =
					StringUtil.getColorSpannable(
							ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.colorPrimary),
							tip, s.length(), tip.length());
			discoverPlaylistDialog.showTip(spannableString);
		}
	}

	private void initSingleDialog() {
		if (singleDownloadDialog == null) {
			singleDownloadDialog = new SingleDownloadDialog(this);
		}
		// onSubmit receives an array laid out by the dialog. Index 0 is the selected item or a
		// banner entity, 1 the title, 2 the download data, 4 the parent title, 5 to 7 the
		// animation views, and 8 an optional built-in path.
		singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
			@Override
			public void onSubmit(Object... objects) {
				Object selectObj = objects[0];
				// A banner entity in the first slot is handled as a banner click, and no download
				// starts.
				if (selectObj != null && objects[0] instanceof BroadcastEntity) {
					BroadcastEntity ent = (BroadcastEntity) objects[0];
					bannerClick(ent, "");
					return;
				}
				Object data = objects[2];
				Object title = objects[1];
				Object parentTitle = objects[4];
				ParabolaView parabolaView = (ParabolaView) objects[5];
				RelativeLayout relativeLayout = (RelativeLayout) objects[6];
				ViewGroup linearLayout = (ViewGroup) objects[7];
				String builtInPath = null;
				// The path is optional, so an array of exactly eight elements leaves builtInPath
				// null.
				if (objects.length >= 9) {
					builtInPath = (String) objects[8];
				}
				boolean download = false;
				if (data != null) {
					OriginDownloadData dData = (OriginDownloadData) data;
					dData.getData().getInfo();
					// Pressing submit with nothing selected only shows a hint toast.
					if (selectObj == null) {
						CustomToast.showToast(ItemLoginDiscoverActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
						return;
					}
					dData.getSourceUrl();
					if (selectObj instanceof OriginDownloadData.DataBean.VideosBean) {
						((OriginDownloadData.DataBean.VideosBean) selectObj).getFormatNote();
					} else if (selectObj instanceof OriginDownloadData.DataBean.AudiosBean) {
						((OriginDownloadData.DataBean.AudiosBean) selectObj).getFormatNote();
					}
					String JsonVal = LinkConfig.getDownloadJson(dData.getSourceUrl(), dData.getData().getInfo(), builtInPath, selectObj,
							(String) title, (String) parentTitle, dData.getData().getMeta());
					// The animation and download event run only when downloadLimit returns false.
					// The event is posted at 400 ms and the dialog is dismissed at 800 ms, so the
					// 600 ms parabola finishes while the dialog is still on screen.
					download = downloadLimit(JsonVal, dData.getSourceUrl(), false);
					if (!download) {
						parabolaView.startParabola(ItemLoginDiscoverActivity.this, linearLayout, relativeLayout, 600);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBusManager.sendEvent(new EventBase<>(20005, JsonVal));
							}
						}, 400);
					}

					if (!download) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								singleDownloadDialog.dismiss();
							}
						}, 800);
					}

				}
			}

			@Override
			public void onCancel() {

			}
		});
		singleDownloadDialog.setListener(this);
		// Tapping a row passes both the position and the data item to the dialog, which marks that
		// format as selected.
		singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Object item = adapter.getData().get(position);
				singleDownloadDialog.selectData(position, item);
			}
		});

	}

	private void dimissSingleDialog() {
		if (singleDownloadDialog.isShowing()) {
			singleDownloadDialog.dismiss();
		}
	}

	/**
	 * Skipped when the dialog is already showing or the activity is finishing, so repeated parse
	 * replies do not stack dialogs.
	 */
	private void showBottomDialog(Object data) {
		if (bottomPlayListDialog.isShowing()) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		bottomPlayListDialog.showDialog(data);
	}
	public void hideDownloadBanner(){
		singleDownloadDialog.hideBanner();
	}
	/**
	 * Shows the result of countLibraryItem(0) as the title badge. Any exception is only printed,
	 * which leaves the badge as it was.
	 */
	private void getDownloadCount() {
		try {
			int func = DataBaseManager.Instance(this).countLibraryItem(0);
			mTitleView.showUnReadMsg(func);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showDownloadNum(int num){
		super.showDownloadNum(num);
		mTitleView.showUnReadMsg(num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10001 is the web view's file chooser; its result is passed back so the page's
		// file picker completes.
		if (requestCode == 10001) {
			linkWebviewLayout.onImageChooserResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The listeners registered in initEvent and onServiceConnected are removed here, so the
	 * singletons and the player stop calling back into this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playerService != null) {
			playerService.removeListener(this);
		}
		if (mPlayerServiceConnection != null) {
			unbindService(mPlayerServiceConnection);
		}
		linkWebviewLayout.reload();
		linkWebviewLayout.destroy();
		LocalFolderUpgrade.Instance().removeListener(this);
		LinkMobileUtil.get().removeParseListener(this);
		DataBaseManager.Instance(this).removeBrowserListener(this);
	}

	@Override
	public void onTitleLeft() {
		finish();
	}

	/**
	 * Pauses the web view's timers while the search screen opens; they resume 500 ms later.
	 */
	@Override
	public void onTitleCenter() {
		pauseAndDelayResume(linkWebviewLayout);
		IntentHelper.toSearch(this, mTitleView.getContent(), 1);
	}

	@Override
	public void onRefreshUrl() {
		linkWebviewLayout.reload();
		initAll(true);
	}

	/**
	 * Drops every cached parse result and in-flight flag, restores both buttons to their idle
	 * look, then disables them. initBottom re-enables them after the next page finishes loading.
	 */
	public void initAll(boolean refresh) {
		title = "";
		originParseData = null;
		originDownloadData = null;
		singleDownloadDialog.setSelectData(null);
		parseDownload = false;
		initDownloadState();
		add_playlist = false;
		initParseState();
		disableBottom();
	}

	@Override
	public void onTitleRight(int pos) {
		switch (pos) {
			case 0:
				pauseAndDelayResume(linkWebviewLayout);
				IntentHelper.toLibrary(this);
				break;
			case 1:
				pauseAndDelayResume(linkWebviewLayout);
				IntentHelper.showMusicPlayer(this);
				break;
		}
	}

	/**
	 * Pauses the web view, then resumes it 500 ms later. If the activity is finishing by then, it
	 * stays paused.
	 */
	private void pauseAndDelayResume(final LinkWebviewLayout mDiscoverWebView) {
		pauseTimers(mDiscoverWebView);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resumeTimers(mDiscoverWebView);
			}
		}, 500);
	}

	private void pauseTimers(LinkWebviewLayout webview) {
		webview.pause();
		webview.pauseTimers();
	}

	private void resumeTimers(LinkWebviewLayout webView) {
		if (isFinishing()) {
			return;
		}
		webView.resumeTimers();
		webView.resume();
	}

	/**
	 * Skips about:blank, non-network URLs and offline state. Otherwise it keeps the title for
	 * addBookRemark and writes two entries for the current URL, one of type 2 and one of type 1.
	 */
	@Override
	public void onFetched(final String title) {
		if (title.equals("about:blank")) {
			return;
		}
		if (NetWorkUtils.isNetAvaliable(this)) {
			if (!URLUtil.isNetworkUrl(linkWebviewLayout.currentUrl())) {
				return;
			}
			this.title = title;
			DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 2, "", true, false);
			DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1, "", false, false);
		}
	}

	public void startParse(String jsonStr) throws JSONException {
		JSONObject jsonObject;
		try {
			parseUrl = "";
			if (action == action_download) {
				parseDownload = true;
			}else if (action==action_add_playlist){
				add_playlist = true;
			}
			jsonObject = new JSONObject(jsonStr);
			String url = jsonObject.getString("url");
			parseUrl = URLDecoder.decode(url, "utf-8");
			if (StringUtil.isPlatform(parseUrl,"tiktok")){
				parseUrl= StringUtil.getTiktokVideoStr(parseUrl);
			}
			// Storing the new id makes onParseRemoteResponse ignore any reply to an earlier
			// request.
			mCurCallbackId = parse(parseUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends the cookies saved for this URL along with the parse request and returns the id that
	 * the reply will carry.
	 */
	public int parse(String url) {
		cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
		int callbackId = LinkMobileUtil.get().parseRemoteUrl(url, cookies);
		L.e("parseUrl", callbackId + ",\t" + url);
		return callbackId;
	}


	/**
	 * For a real URL it updates the address, schedules the button re-enable and may auto-download.
	 * It then checks the bookmark entry, may show the guide and may set Instagram cookies. An
	 * empty URL or about:blank only shows the placeholder text.
	 */
	@Override
	public void loadFinish(String url) {
		if (!TextUtils.isEmpty(url) && !url.equals("about:blank")) {
			mTitleView.setUrl(url);
			initBottom(url);
			if (loadAndDownload) {
				// Cleared before the main-page check, so only the first finished page can trigger
				// the auto-download, even if that page is not a main page.
				loadAndDownload=false;
				if (isTheUrlIsMain(url)) {
					actionDownloading(url);
				}
			}
			getBrowserItem(linkWebviewLayout.currentUrl());
			L.e("loadFinish", url + ",");
			if (isTheUrlIsMainShowGuide(url)&&!autoClose) {
				showDiscoverGuard(url);
			}
			// Applies only when Instagram cookies were set and the start URL is not the Instagram
			// home page. With autoClose, an Instagram page sends event 6002, opens search for
			// originalUrl and closes at once. Any other page sends 6004 and closes 500 ms later.
			if (CookiesManagerUtils.setInstagramCookies(this, url)) {
				if (!originalUrl.equals("https://www.instagram.com") && !originalUrl.equals("https://www.instagram.com/")){
					if (autoClose) {
						if (StringUtil.isPlatform(url,"instagram")){
							EventBusManager.sendEvent(new EventBase<>(6002));
							jumpWithArgs(IntentHelper.dispatch(ItemLoginDiscoverActivity.this, SearchResultActivity_New.class)
									.putExtra("EXTRA_KEYWORD", originalUrl)
									.putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
							finish();
						}else {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									EventBusManager.sendEvent(new EventBase<>(6004));
									finish();
								}
							},500);
						}
					}
				}
			}
			return;
		}
		mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
	}


	/**
	 * Starting a new navigation invalidates everything parsed for the previous page. The buttons
	 * stay disabled until initBottom runs for the new page.
	 */
	@Override
	public void onLoading(String url) {
		title = "";
		originParseData = null;
		originDownloadData = null;
		singleDownloadDialog.setSelectData(null);
		add_playlist = false;
		parseDownload = false;
		initParseState();
		initDownloadState();
		disableBottom();
		L.e("onLoading", parseDownload + "");
	}

	/**
	 * Undoes showParsing: hides the spinner and brings back an enabled add button.
	 */
	private void initParseState() {
		mLProgressPlaylist.setVisibility(View.GONE);
		mAddBtn.setEnabled(true);
		mAddBtn.setVisibility(View.VISIBLE);
		mAddLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes the download-card animation: hides the spinner and shows the card enabled with its
	 * normal shadow and gradient.
	 */
	private void initDownloadState() {
		mLProgressDownload.setVisibility(View.GONE);
		mCardDownload.setEnabled(true);
		mCardDownload.setVisibility(View.VISIBLE);
		int downColor = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.download_shadow_color);
		mCardDownload.setShadowColor(downColor);
		mLDownload.setBackgroundResource(R.drawable.download_btn_gradient);
	}

	/**
	 * Greys the card and disables the add button only while the web view is visible; the card
	 * itself stays visible.
	 */
	private void disableBottom() {
		if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
			mCardDownload.setEnabled(false);
			mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
			mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
			mAddBtn.setEnabled(false);
		}
	}

	/**
	 * Runs 500 ms after load. On Instagram with no saved cookies, download stays disabled and the
	 * add button keeps its current state. Otherwise both buttons are enabled only on a main URL,
	 * and TikTok hides the download row. Example: a non-main page gets a grey shadow and the
	 * disabled drawable.
	 */
	private void initBottom(final String url) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
					int downColor = ColorHelper.getColorHelper().getColorFromAttr(ItemLoginDiscoverActivity.this, R.attr.download_shadow_color);
					if (StringUtil.isPlatform(url,"instagram")) {
						String cookie = SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "INSTAGRAM_COOKIES");
						if (TextUtils.isEmpty(cookie)) {
							mCardDownload.setEnabled(false);
							mCardDownload.setShadowColor(getResources().getColor(R.color.color_bfaaaaaa));
							mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
						} else {
							boolean isMain = isTheUrlIsMain(url);
							mCardDownload.setEnabled(isMain);
							mCardDownload.setShadowColor(isMain ? downColor : getResources().getColor(R.color.color_bfaaaaaa));
							mLDownload.setBackgroundResource(isMain ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
							mAddBtn.setEnabled(isTheUrlIsMain(url));
						}
						mLDownload.setVisibility(View.VISIBLE);
					} else {
						if (StringUtil.isPlatform(url,"tiktok")){
							mLDownload.setVisibility(View.GONE);
						}else {
							mLDownload.setVisibility(View.VISIBLE);
						}
						boolean isMain = isTheUrlIsMain(url);
						mCardDownload.setEnabled(isMain);
						mCardDownload.setShadowColor(isMain ? downColor : getResources().getColor(R.color.color_bfaaaaaa));
						mLDownload.setBackgroundResource(isMain ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
						mAddBtn.setEnabled(isTheUrlIsMain(url));
					}
				}
			}
		}, 500);
	}

	/**
	 * Returns the type-1 entry stored for this URL, or null when there is none.
	 */
	private BrowserItem getBrowserItem(String sourceUrl) {
		BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(sourceUrl, 1);
		if (browserItem != null) {
			browserItem.getSourceUrl().equals(sourceUrl);
		}
		return browserItem;
	}

	/**
	 * True only when a type-1 entry exists and its stored URL equals this URL exactly; showPop
	 * uses it to pick the filled or empty bookmark icon.
	 */
	private boolean addRemark(String sourceUrl) {
		BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(sourceUrl, 1);
		if (browserItem == null) {
			return false;
		} else {
			if (browserItem.getSourceUrl().equals(sourceUrl)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private void showDownloading() {
		startTransport(true);
	}

	/**
	 * show=true acts only on a visible card: it slides down 10% of its own height in 100 ms, then
	 * startAlpha fades it out. show=false acts only on a gone card: it slides back up over 300 ms
	 * and replaces the spinner.
	 */
	private void startTransport(boolean show) {
		if (show) {
			if (mCardDownload.getVisibility() == View.VISIBLE) {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f);
				translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				translateAnimation.setDuration(100);
				mCardDownload.startAnimation(translateAnimation);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						startAlpha();
					}
				});
			}

		} else {
			if (mCardDownload.getVisibility() == View.GONE) {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				translateAnimation.setDuration(300);
				mCardDownload.startAnimation(translateAnimation);
				mCardDownload.setVisibility(View.VISIBLE);
				mLProgressDownload.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fades from fully opaque to transparent over 400 ms, then swaps the card for the spinner.
	 * Together with the slide, the swap happens about 500 ms after the tap.
	 */
	private void startAlpha() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(400);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCardDownload.setVisibility(View.GONE);
				mLProgressDownload.setVisibility(View.VISIBLE);
			}
		});
		mCardDownload.startAnimation(alphaAnimation);
	}

	/**
	 * With cached data it only reopens the dialog and returns false, skipping the trace.
	 * onFailedClickListener relies on that false to clear the cache. Otherwise it marks a download
	 * parse, animates the card, starts parsing, records the trace and returns true.
	 */
	private boolean actionDownloading(String url) {
		if (originDownloadData != null) {
			singleDownloadDialog.show();
			return false;
		} else {
			try {
				parseDownload = true;
				action=action_download;
				showDownloading();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("url", url);
				startParse(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HashMap<String,String> map=new HashMap<>(1);
		map.put("quickDownload",linkWebviewLayout.currentUrl());
		DataTrace.dataTrace(this,"float_discover_key",map);
		L.e("actionDownloading",parseDownload+"");
		return true;
	}

	@Event(R.id.discover_add_btn)
	private void addPlaylist(View view) {
		if (!mAddBtn.isEnabled()) {
			showDiscoverBottomPlaylist();
			return;
		}
		if (parseDownload) {
			return;
		}
		if (!StringUtil.canAdd2Playlist(mTitleView.getUrlEdit().getText().toString())) {
			CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
			return;
		}
		if (LinkMobileUtil.get().isSearchlistUrl(mTitleView.getUrlEdit().getText().toString())) {
			CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
			return;
		}
		DataTrace.dataTrace(this,"pl_discover",null);
		if (originParseData != null) {
			originParseData.setUrl(mTitleView.getUrlEdit().getText().toString());
			// originParseData can be cached without a default audio track (see
			// showBottomPlaylistDialog), so this check runs again before reuse.
			if (originParseData.getDefaultAudio() == null) {
				CustomToast.showToast(this, getResources().getString(R.string.can_not_add), R.drawable.ic_toast_success);
				return;
			}
			showBottomDialog(originParseData);
		} else {
			if (!isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
				return;
			}
			try {
				add_playlist = true;
				action=action_add_playlist;
				showParsing();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("url", mTitleView.getContent());
				startParse(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@Event(R.id.card_download)
	private void addDownload(View view) {

		if (!mCardDownload.isEnabled()) {
			showDiscoverBottomDownload();
			return;
		}
		if (add_playlist) {
			return;
		}

		if (StringUtil.isYoutubeSearchResults(mTitleView.getContent()) || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent())
				|| (isTheUrlIsMain(mTitleView.getContent())&&StringUtil.isPlatform(mTitleView.getContent(),"instagram"))
                || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome"))) {
			String keyWord = mTitleView.getContent();
			// For YouTube results the search word is URL-decoded (for example "lofi+beats" becomes
			// "lofi beats"); if decoding fails, the raw address text is used.
			if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
				String youtubeSearchWord = StringUtil.getYoutubeSearchWord(keyWord);
				try {
					keyWord = URLDecoder.decode(youtubeSearchWord, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					keyWord = mTitleView.getContent();
				}
			}
			pauseAndDelayResume(linkWebviewLayout);
			RecordsDao.getInstance(this, "search").addRecords(keyWord, "", "", "search");
			jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity_New.class)
					.putExtra("EXTRA_KEYWORD", keyWord)
					.putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
		} else {
			if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
				actionDownloading(linkWebviewLayout.currentUrl());
			}
		}
	}

	@Event(R.id.discover_book_remark_add)
	private void addBookRemark(View view) {
		addBookRemark();
	}

	/**
	 * Toggles the bookmark: an existing type-1 entry is removed, and otherwise one is added with
	 * the title last kept by onFetched. Nothing happens while offline.
	 */
	private void addBookRemark() {
		if (NetWorkUtils.isNetAvaliable(this)) {
			BrowserItem browserItem = getBrowserItem(linkWebviewLayout.currentUrl());
			if (browserItem != null) {
				DataBaseManager.Instance(this).removeFromBrowser(browserItem.getId(), 1, browserItem.getSourceUrl());
			} else {
				DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), 1, "", false, true);
			}
		}
	}


	@Event(R.id.ll_more)
	private void showMorePop(View view) {
		showPop(view);
	}

	@Event(R.id.discover_nav_back)
	private void back(View view) {
		backward();
	}

	@Event(R.id.discover_nav_forward)
	private void forward(View view) {
		linkWebviewLayout.forwardPressed();
	}

	private void backward() {
		if (linkWebviewLayout.backPressed()) {
			return;
		}
		finish();
	}

	/**
	 * Item 0 toggles the bookmark, and its icon shows whether one exists. Item 1 (history) opens
	 * the browser list with argument 1, and item 2 opens it with argument 0.
	 */
	public void showPop(View view) {
		CustomPopMenu menu = new CustomPopMenu(this, view);
		menu.addItem(new PopMenuItem(
				addRemark(linkWebviewLayout.currentUrl()) ? R.drawable.ic_book_remark_selected
						: R.drawable.ic_book_remark_normal,
				getResources().getString(R.string.add_bookremark)));
		menu.addItem(new PopMenuItem(R.drawable.ic_more_history,
				getResources().getString(R.string.title_history)));
		menu.addItem(new PopMenuItem(R.drawable.ic_more_book_remark2,
				getResources().getString(R.string.title_book_remark)))
				.setPopUpBackground(R.drawable.dark_gray_radius_bg)
				.setPopUpWidth((int) getResources().getDimension(R.dimen.dp142))
				.setPopUpTextColor(getResources().getColor(android.R.color.white))
				.setListener(new BasePoppuWindow.PopItemListener() {
					@Override
					public void onPopItemSelect(int pos, Object s) {
						switch (pos) {
							case 0:
								addBookRemark();
								break;
							case 1:
								IntentHelper.toBrowser(ItemLoginDiscoverActivity.this, 1);
								break;
							case 2:
								IntentHelper.toBrowser(ItemLoginDiscoverActivity.this, 0);
								break;
						}
					}
				}).show();
	}


	/**
	 * Hides the add button behind a spinner until initParseState restores it.
	 */
	private void showParsing() {
		mLProgressPlaylist.setVisibility(View.VISIBLE);
		mAddBtn.setVisibility(View.GONE);
		mAddLayout.setVisibility(View.GONE);
	}

	/**
	 * Replies not matching mCurCallbackId are ignored. A playlist reply is handled first; if its
	 * dialog fails and no download is pending, processing stops. A download reply restores the
	 * card after 500 ms, then checks for a script error. Error "10003" opens the login screen with
	 * the redirect URL. Any other code loads the dialog.
	 */
	@Override
	public void onParseRemoteResponse(int callbackId,int httpCode, String responseString) {
		if (mCurCallbackId!=callbackId) return;
		L.e("onParseRemoteResponse1", "," + parseDownload);
		L.e("onParseRemoteResponse1", ",httpCode=" + httpCode);
		if (add_playlist) {
			initParseState();
			add_playlist = false;
			L.e("显示弹窗", "显示弹窗");
			if (!showBottomPlaylistDialog(responseString) && !parseDownload) {
				return;
			}
		}
		if (parseDownload) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initDownloadState();
				}
			}, 500);
			parseDownload = false;
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(responseString);
				L.e("onParseRemoteResponse", responseString);
				if (showScriptError(jsonObject)) {
					return;
				}
				// A reply with no "code" object leaves originDownloadData unchanged and loads
				// nothing into the dialog.
				if (jsonObject.has("code")) {
					JSONObject code = jsonObject.getJSONObject("code");
					String error = code.optString("error");
					String redirect_url = code.optString("redirect_url");
					if (error.equalsIgnoreCase("10003")) {
						DataTrace.dataTrace(this, "url_user_login", null);
						Intent intent = new Intent(this, WebLoginDiscoverActivity.class);
						intent.putExtra("url_extra", redirect_url);
						intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent);
					} else {
						originDownloadData = (OriginDownloadData) GsonUtils.jsonToObject(responseString, OriginDownloadData.class);
						originDownloadData.setSourceUrl(mTitleView.getContent());
						L.e("onParseRemoteResponse", responseString);
						loadData(originDownloadData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				L.e("onParseRemoteResponse Failed", e.getMessage());
				showError();
				originDownloadData = null;
			}
		}
	}

	/**
	 * Error "20002" is matched case-insensitively. It sets parseScriptError and returns true even
	 * when the error view is not shown because the dialog is already open or the activity is
	 * finishing.
	 */
	public boolean showScriptError(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("code")) {
			JSONObject code = jsonObject.getJSONObject("code");
			Log.d("ItemLoginDiscoverActivity", "onParseRemoteResponse: "+code);
			String error = code.optString("error");
			Log.d("ItemLoginDiscoverActivity", "onParseRemoteResponse: "+error);
			if (error.equalsIgnoreCase("20002")) {
				parseScriptError = true;
				if (!singleDownloadDialog.isShowing() && !isFinishing()) {
					singleDownloadDialog.showScriptError();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills the dialog with the parsed formats and the backup save location; skipped while
	 * finishing.
	 */
	public void loadData(OriginDownloadData data) {
		if (!isFinishing()) {
			singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), data, false);
		}
	}

	public void showError() {
		if (!isFinishing()) {
			singleDownloadDialog.showError();
		}
	}


	/**
	 * Maps the reply's "data" object, tags it with the current address and picks default audio and
	 * video tracks. It returns false without the dialog when there is no default audio. A missing
	 * "data" object throws inside the try, so it also ends up returning false.
	 */
	public boolean showBottomPlaylistDialog(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			originParseData = (OriginParseData) GsonUtils
					.jsonToObject(jsonObject.optJSONObject("data").toString(), OriginParseData.class);
			originParseData.setUrl(mTitleView.getContent());
			originParseData.setDefaultAudio();
			originParseData.setDefaultVideo();
			if (originParseData.getDefaultAudio() == null) {
				CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
				return false;
			}
			showBottomDialog(originParseData);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The failure toast appears only when the exception came before originParseData was
			// assigned.
			if (originParseData == null) {
				CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
			}
		}
		return false;
	}

	/**
	 * A new base path is applied only while the download dialog is open.
	 */
	@Override
	public void onResetLocation(String basePath, boolean isFirst) {
		L.e("discover", "onResetLocation," + isFirst);
		if (!singleDownloadDialog.isShowing()) {
			return;
		}
		singleDownloadDialog.resetDownloadPath(basePath);
	}

	/**
	 * Type 1 is the bookmark type here, so only bookmark additions show the added toast.
	 */
	@Override
	public void onAddBrowserItem(BrowserItem item) {
		if (item.getType() == 1) {
			CustomToast.showToast(this, getResources().getString(R.string.bookmark_added), R.drawable.ic_toast_success);
			getBrowserItem(item.getSourceUrl());
		}
	}


	@Override
	public void onRemoveAllBrowserItem(int type) {

	}

	/**
	 * The removal toast appears only when the removed bookmark belongs to the page being shown.
	 */
	@Override
	public void onRemoveBrowserItem(int id, int type, String sourceUrl) {
		if (type == 1) {
			if (sourceUrl.equals(linkWebviewLayout.currentUrl())) {
				CustomToast.showToast(this, getResources().getString(R.string.bookmark_deleteed), R.drawable.ic_toast_success);
			}
		}
	}

	/**
	 * Retry from the dialog's error view. A script error opens the fix dialog. Online on a main
	 * URL, it parses again; if actionDownloading only reopened cached data, the error is shown
	 * after 1 s and the cache is cleared so the next retry parses. Offline, the error returns
	 * after 1 s.
	 */
	@Override
	public void onFailedClickListener() {
		if (parseScriptError) {
            showFixScriptDialog();
			return;
		}
		singleDownloadDialog.showLoading();
		if (NetWorkUtils.isNetAvaliable(this)) {
			if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
				if (!actionDownloading(linkWebviewLayout.currentUrl())) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showError();
							originDownloadData = null;
						}
					}, 1000);
				}
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showError();
				}
			}, 1000);
		}

	}

	@Override
	public void onSearchRetryClick() {

	}

	@Override
	public void onSearchFeedBackClick() {

	}

	@Override
	public void onFeedBackClick() {

	}

	@Override
	public void onNoDataClick() {

	}

	/**
	 * Skipped while finishing so the title view is not updated after the screen starts closing.
	 */
	@Override
	public void onCurrentPlayMusicChanged(Object lastOperationData, int musicState) {
		if (!isFinishing()) {
			mTitleView.refreshPlayState(playerService, false);
		}
	}

	@Override
	public void onClearAllPlayMusic() {
		if (!isFinishing()) {
			mTitleView.clearPlay(false);
		}
	}

	@Override
	public void onWebLoadUrlChanged(String url) {

	}

	private void showDiscoverGuard(final String url) {
		if (!flag) {
			flag=true;
			if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416"))) {
                if (originalUrl.equals("https://www.youtube.com/")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                new CustomDownloadTip(ItemLoginDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        SharedPreferencesUtils.setKey(ItemLoginDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416", "DIMISS_DISCOVER_GUARD_416");
                                        if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))
                                                && TextUtils.isEmpty(SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))
                                                && TextUtils.isEmpty(SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "YOUTUBE_COOKIES"))) {
                                            new CustomMoreTip(ItemLoginDiscoverActivity.this, mLDownload)
                                                    .setListener(new PopupWindow.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            SharedPreferencesUtils.setKey(ItemLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                                        }
                                                    }).show();
                                        }
                                    }
                                }).show();
                            }
                        }
                    }, 1000);
                }
			}

			// This block shows the more-options tip directly when the download tip was dismissed
			// in an earlier session. In the same call as the first block it never fires, because
			// that key is stored only when the tip is dismissed.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416"))
					&& TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DISMISS_DISCOVER_GUARD_YOUTUBE"))
					&& !TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))
					&& TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "YOUTUBE_COOKIES"))
                    && originalUrl.equals("https://www.youtube.com/")) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							new CustomMoreTip(ItemLoginDiscoverActivity.this, mLDownload)
									.setListener(new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {
											SharedPreferencesUtils.setKey(ItemLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
										}
									}).show();
						}
					}
				}, 1000);
			}
		}
	}

    /**
     * data is taken as the download JSON string. A batch dialog sends event 20007 and a single
     * download sends 20005. The event is sent and the dialog closed whether or not the ad
     * succeeded; only the toast text depends on success.
     */
    @Override
    protected void onDownloadLimitAdsWatched(Object data, String url, boolean success) {
        super.onDownloadLimitAdsWatched(data, url, success);
        String jsonString = (String) data;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase(20005, jsonString));
        } else {
            EventBusManager.sendEvent(new EventBase(20007, jsonString));
        }
        if (singleDownloadDialog != null) {
            singleDownloadDialog.dismiss();
        }
        CustomToast.showToast(this, getResources().getString(success ? R.string.you_download_starting : R.string.get_adv_fail), R.drawable.ic_toast_success);
    }





	/**
	 * The current volume is saved at once, but the stream is set to 0 only 500 ms later.
	 */
	public void mute(final Context context) {
		final AudioManager mAudioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		currrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		L.e("mute", currrentVolume + ",");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		}, 500);
	}

	/**
	 * Writes back the volume saved by mute. Because currrentVolume starts at 0, calling this
	 * before any mute sets the stream to 0.
	 */
	public void unmute(final Context context) {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
	}


}
