/*
 * Watches the clipboard and a set of in-app broadcasts, and shows floating overlay windows through
 * WindowManager. When the AUTO_POP_PARSE preference is on, each clipboard change reads the trimmed
 * clip text. If the app is in the background and StringUtil.openUrl accepts the text, a
 * CODE_SHOW_SNIFFER message goes to the handler, which rebroadcasts the URL as
 * ACTION_SHOW_SNIFFER. The receiver turns three app actions into handler codes, so every overlay
 * is built on the handler's thread. Overlays share one mutable layoutParams and are tracked in
 * views as WindowsView pairs. The flags inBackground and innerCopy, set on each clip read, decide
 * which later broadcasts are acted on.
 */
package com.belritra.okmusi.service.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.MainActivity;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.radius.RadiusLinearLayout;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.picasso.PicassoUtils;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.utils.ClipBoardHelper;
import com.belritra.okmusi.view.browser.DiscoverActivity;
import com.belritra.okmusi.view.search.online.SearchResultActivity_New;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageService extends Service implements ClipboardManager.OnPrimaryClipChangedListener, OnSearchListener {
    /**
     * Broadcast action that showSniffer sends, carrying the URL under EXTRA_URL.
     */
    public final static String ACTION_SHOW_SNIFFER = "com.amoyshareokmusi.ACTION_SHOW_SNIFFER";
    public final static String EXTRA_URL = "amoyshareokmusi_extra_url";
    /**
     * Handler codes: each of the three maps to one case in handleMessage and to one receiver
     * action.
     */
    public final static int CODE_SHOW_SNIFFER = 20002;
    public final static int CODE_SHOW_SEARCH_TIP = 20003;
    public final static int CODE_SHOW_DOWNLOAD_MSG = 20004;

    private MessageBinder binder = new MessageBinder();
    private MessageBrocastReceiver receiver;
    /**
     * Overlays that are still attached and can be removed; showSearchSniffer and
     * showDownloadMessage add to it, and the remove helpers take entries out.
     */
    private List<WindowsView> views;
    /**
     * One instance shared by every overlay; each show method changes gravity, height or offsets on
     * it before addView, so those values carry over to the next overlay.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager manager;
    /**
     * Set only through MessageBinder.setFragmentActivity.
     */
    private FragmentActivity fragmentActivity;
    private View downloadNotifyView;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the service, which
     * for a Service is the main thread, so all overlay work below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_SHOW_SNIFFER:
                    String url = (String) msg.obj;
                    showSniffer(url);
                    break;
                case CODE_SHOW_SEARCH_TIP:
                    String keyword = (String) msg.obj;
                    showSearchSniffer(keyword);
                    break;
                case CODE_SHOW_DOWNLOAD_MSG:
                    String str = (String) msg.obj;
                    // For download messages the obj string is JSON, which is turned back into a
                    // LibraryFileItem here.
                    LibraryFileItem item = (LibraryFileItem) GsonUtils.jsonToObject(str, LibraryFileItem.class);
                    showDownloadMessage(item);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the receiver is registered, because the handler cases use manager,
        // layoutParams and views.
        init_params();
        initClipBoard();
        // Search results come back through onSearchResponse, which filters them by
        // mSearchCallbackId.
        LinkMobileUtil.get().setSearchListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.com.belritra.okmusi.action_show_message");
        intentFilter.addAction("android.intent.action.com.belritra.okmusi.action_show_search_tip");
        intentFilter.addAction("android.intent.action.com.belritra.okmusi.action_show_download_msg");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new MessageBrocastReceiver(this);
        // Registered as not exported, so broadcasts of these actions from other apps are not
        // delivered to it.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initClipBoard() {
        ClipBoardHelper.getInstance(this).getClipboardManager().addPrimaryClipChangedListener(this);
    }

    /**
     * Written on every clip read in sendClipBoardData; the receiver checks it below API 28.
     */
    private boolean inBackground;

    @Override
    public void onPrimaryClipChanged() {
        // The feature counts as on only when the stored value equals the key string itself; any
        // other stored value ends the callback here.
        if (!SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE").equals("AUTO_POP_PARSE")) {
            return;
        }

        // Below API 28 the clip is read inside the callback; from API 28 the read is posted to the
        // handler and runs 500 ms later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            sendClipBoardData();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendClipBoardData();
                }
            }, 500);
        }
    }

    private void sendClipBoardData() {
        String urlStr = ClipBoardHelper.getInstance(getApplicationContext()).getClipText();
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        // The second empty check catches text that was only whitespace, for example "  " trims to
        // "" and is dropped.
        urlStr = urlStr.trim();
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }

        L.e("剪贴板", urlStr + ",");

        inBackground = PackageUtils.isAppIsInBackground(getApplicationContext());
        // innerCopy is true when the copy happened while the app was in the foreground; the two
        // flags are always set as opposites.
        innerCopy = !inBackground;

        // Only a background copy of text that openUrl accepts leads to a sniffer broadcast;
        // foreground copies just update the flags.
        if (StringUtil.openUrl(urlStr) && inBackground) {
            Message message = handler.obtainMessage();
            message.what = CODE_SHOW_SNIFFER;
            message.obj = urlStr;
            handler.sendMessage(message);
        }
    }

    /**
     * Read by the receiver from API 28 to drop show_message broadcasts and by onSpecialKeyPress to
     * move the clip into the application.
     */
    private boolean innerCopy;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Builds the shared window parameters: the overlay type depends on the API level, the window
     * is full width, and it is neither focusable nor touch modal, so touches outside it reach
     * other windows. views is created only once, so calling this again keeps the overlays already
     * tracked.
     */
    public void init_params() {
        if (views == null) {
            views = new ArrayList<>();
        }

        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * Resets the offsets, needed because showDownloadMessage leaves y at 50 dp on the shared
     * params.
     */
    private void initLocation() {
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * Shows a simple message overlay that slides in; its open button passes the URL to
     * sendMessage(String), and an empty URL makes the button do nothing. An exception while
     * inflating or adding the window is printed and no overlay appears.
     */
    public void showMessage(final String url) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_window_message, null);

            RelativeLayout rlMessage = messageView.findViewById(R.id.rl_message);
            CustomTextSkinView tvOpen = messageView.findViewById(R.id.tv_open);
            messageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_enter);
            rlMessage.startAnimation(animation);
            rlMessage.setVisibility(View.VISIBLE);
            tvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    sendMessage(url);
                }
            });
            // Uses whatever values the shared layoutParams hold at this moment, including any left
            // by an earlier overlay.
            manager.addView(messageView, layoutParams);
            manager.updateViewLayout(messageView, layoutParams);
            // Schedules a fade for every window currently in views.
            removeViewDelay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws nothing itself; it rebroadcasts the URL, and setPackage limits delivery to receivers
     * in this app.
     */
    public void showSniffer(final String url) {
        Intent sniffer = new Intent(ACTION_SHOW_SNIFFER);
        sniffer.putExtra(EXTRA_URL, url);
        sniffer.setPackage(getPackageName());
        sendBroadcast(sniffer);
    }


    /**
     * Request id that onSearchResponse accepts; it starts at -1.
     */
    private int mSearchCallbackId = -1;

    /**
     * Looks up cookies for the URL as given, then passes the trimmed URL and those cookies to
     * LinkMobileUtil and returns the request id it hands back.
     */
    public int search(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        Log.d("messageService 1", "search: " + cookies);
        int callBackId = LinkMobileUtil.get().search(url.trim(), cookies);
        Log.d("messageService 2", "search: " + callBackId + ",\t" + url.trim());

        return callBackId;
    }

    public void showSearchSniffer(final String url) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_search_window, null);

            RadiusLinearLayout rlPlayList = messageView.findViewById(R.id.tv_playlist);
            RadiusLinearLayout rlClip = messageView.findViewById(R.id.tv_clip);
            ImageView ivClose = messageView.findViewById(R.id.iv_close);

            // The root goes to WindowManager; the playlist button is stored as the inner view.
            final WindowsView windowsView = new WindowsView(messageView, rlPlayList);

            rlPlayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataTrace.dataTrace(MessageService.this, "popup_download_query_playlists", null);
                    toDownload(url, windowsView, true, false, true);
                }
            });

            rlClip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataTrace.dataTrace(MessageService.this, "popup_download_query_clips", null);
                    toDownload(url, windowsView, false, true, true);
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeWindowView(windowsView);
                }
            });

            // Logs that the query popup was shown, before the window is added.
            DataTrace.dataTrace(MessageService.this, "popup_download_query", null);

            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Sets MATCH_PARENT height on the shared params; it stays set for later overlays until
            // another method changes it.
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            initLocation();

            manager.addView(messageView, layoutParams);
            manager.updateViewLayout(messageView, layoutParams);
            views.add(windowsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bottom card for a finished download, only while the app is in the foreground. A tap
     * on the background or the stop icon closes it, the card opens the library, and play posts the
     * item as an event. The card fades after 5000 ms through removeViewDelay.
     */
    public void showDownloadMessage(LibraryFileItem item) {
        try {
            // In the background nothing is shown and nothing is added to views.
            if (PackageUtils.isAppIsInBackground(this)) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View messageView = inflater.inflate(R.layout.layout_message_download_success, null);

            RelativeLayout rlParent = messageView.findViewById(R.id.rl_parent);
            RelativeLayout rlMessage = messageView.findViewById(R.id.rl_message);
            CustomTextSkinView tvTitle = messageView.findViewById(R.id.tv_title);
            RoundedImageView ivCover = messageView.findViewById(R.id.iv_cover);
            ImageView ivPlay = messageView.findViewById(R.id.iv_play);
            ImageView ivStop = messageView.findViewById(R.id.iv_stop);

            final WindowsView windowsView = new WindowsView(messageView, rlMessage);

            rlParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeWindowView(windowsView);
                }
            });
            rlMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.toLibrary(MessageService.this);
                    String key = DataTrace.getAppendDataTrace("download_", "complete_open");
                    DataTrace.dataTrace(MessageService.this, key, null);
                    removeWindowView(windowsView);
                }
            });

            ivStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeWindowView(windowsView);
                }
            });
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the item under event code 10008, logs the play event, then closes the
                    // card.
                    EventBusManager.sendEvent(new EventBase<>(10008, item));
                    String key = DataTrace.getAppendDataTrace("download_", "complete_play");
                    DataTrace.dataTrace(MessageService.this, key, null);
                    removeWindowView(windowsView);
                }
            });

            tvTitle.setText(item.getFileName());
            PicassoUtils.loadImage(this, item.getCoverUrl(), ivCover, R.color.color_f1f1f1, R.color.color_f1f1f1);
            // Tints the close icon grey before applying it to the stop button.
            DrawableHelper.withContext(this)
                    .withColor(getResources().getColor(R.color.color_9c9c9c))
                    .withDrawable(R.drawable.ic_close_dialog)
                    .tint()
                    .applyTo(ivStop);

            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With BOTTOM gravity this y value lifts the card 50 dp above the bottom edge; it
            // stays on the shared params until initLocation or a later assignment resets it.
            layoutParams.y = PixelUtils.dp2px(this, 50);

            manager.addView(messageView, layoutParams);
            manager.updateViewLayout(messageView, layoutParams);
            // Added to views before removeViewDelay runs, so this card gets its own timer.
            views.add(windowsView);

            removeViewDelay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the overlay, brings MainActivity up in a new task and clears the clipboard. An empty
     * URL returns at once and leaves the overlay open.
     */
    private void toMain(String url, WindowsView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        removeWindowView(view);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);

        ClipBoardHelper.getInstance(this).clearClip();
    }

    /**
     * Closes the overlay, opens the search screen with the given flags and clears the clipboard.
     * An empty URL returns first, so the overlay stays open.
     */
    private void toDownload(String url, WindowsView view, boolean isFlag, boolean isList, boolean autoSearch) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        removeWindowView(view);

        sendMessage(url, isFlag, isList, autoSearch);

        ClipBoardHelper.getInstance(this).clearClip();
    }

    /**
     * Playlist links go to the search screen as an auto-search keyword; every other URL goes to
     * DiscoverActivity with auto-parse set and the URL under "url_extra".
     */
    private void sendMessage(String url) {
        Intent intent = new Intent();
        if (StringUtil.isPlayList(url)) {
            intent.setClass(getApplicationContext(), SearchResultActivity_New.class);
            intent.putExtra("EXTRA_AUTO_SEARCH", true);
            intent.putExtra("EXTRA_KEYWORD", url);
        } else {
            intent.setClass(getApplicationContext(), DiscoverActivity.class);
            intent.putExtra("EXTRA_AUTO_PARSE_DOWNLOAD", true);
            intent.putExtra("url_extra", url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Always opens the search screen; isList is sent under the EXTRA_AUTO_PARSE_DOWNLOAD key, and
     * the other two flags under their own keys.
     */
    private void sendMessage(String str, boolean isFlag, boolean isList, boolean autoSearch) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SearchResultActivity_New.class);
        intent.putExtra("EXTRA_AUTO_SEARCH", true);
        intent.putExtra("EXTRA_KEYWORD", str);
        intent.putExtra("EXTRA_FLAG", isFlag);
        intent.putExtra("EXTRA_AUTO_PARSE_DOWNLOAD", isList);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Only entries still in views are detached, so a second call for the same entry does nothing.
     * If removeView throws, the entry stays in the list.
     */
    private void removeWindowView(WindowsView view) {
        if (views.contains(view)) {
            manager.removeView(view.getViewParent());
            views.remove(view);
        }
    }

    /**
     * Does nothing before init_params has set manager. Each call schedules one 5000 ms fade per
     * window tracked at that moment; with two windows open, two timers are posted.
     */
    protected void removeViewDelay() {
        if (manager == null) {
            return;
        }
        for (final WindowsView windowsView : views) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit(windowsView);
                }
            }, 5000);
        }
    }

    /**
     * Detaches every tracked root; whether or not a removal throws, the list ends empty.
     */
    private void removeWindowViews() {
        try {
            if (views.isEmpty()) return;
            for (WindowsView view : views) {
                manager.removeView(view.getViewParent());
            }
            views.clear();
        } catch (Exception e) {
            e.printStackTrace();
            views.clear();
        }
    }

    private void exit(WindowsView view) {
        // The instanceof test is false only for null, which skips the fade.
        if (view instanceof WindowsView) {
            startAndRemoveView(view);
        }
    }

    /**
     * Fades out the inner view, hides it, then detaches the root 100 ms later. It checks
     * attachment first because the window may already be gone. The WindowsView is then dropped
     * from views, so removeWindowView never calls removeView on a root that is no longer attached.
     */
    private void startAndRemoveView(final WindowsView view) {
        try {
            if (view.getView() instanceof RelativeLayout) {
                final RelativeLayout relativeLayout = (RelativeLayout) view.getView();
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_exit);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        relativeLayout.setVisibility(View.GONE);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (relativeLayout.isAttachedToWindow())
                                    manager.removeView(view.getViewParent());
                                views.remove(view);
                            }
                        }, 100);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                relativeLayout.startAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view from -200 to 200 px in translationY over one second with acceleration,
     * making it visible when the slide starts.
     */
    private void animatorEnter(final View view) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", -200, 200);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
        animator1.setDuration(1000);
        animator2.setDuration(1000);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator1.start();
    }

    /**
     * Slides the view from 0 to -400 px over one second with acceleration and sets it GONE when
     * the slide ends.
     */
    private void animatorExit(final View view) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", 0, -400);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0.7f, 0);
        animator1.setDuration(1000);
        animator2.setDuration(1000);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator1.start();
    }

    public void removeAllWindowsView() {
        // A null or empty list returns without touching the window manager.
        if (views == null || views.isEmpty())
            return;
        // iterate over a copy, removeWindowView removes from the list
        for (WindowsView view : new ArrayList<>(views)) {
            if (view != null) {
                removeWindowView(view);
            }
        }
    }

    /**
     * Unregisters the receiver and the clipboard listener so neither calls into the service after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        ClipBoardHelper.getInstance(getApplicationContext()).getClipboardManager().removePrimaryClipChangedListener(this);
    }

    /**
     * Any response with a request id other than mSearchCallbackId is ignored; a match is only
     * logged.
     */
    @Override
    public void onSearchResponse(int reqId, int error, String result) {
        if (mSearchCallbackId != reqId) {
            return;//非本次应答，不处理
        }

        L.e(this.getClass().getSimpleName() + "-->onSearchResponse", "" + result);
    }

    /**
     * Returned by onBind. A client gets the service instance directly and can give it a
     * FragmentActivity.
     */
    public class MessageBinder extends Binder {
        public MessageService getService() {
            return MessageService.this;
        }

        public void setFragmentActivity(FragmentActivity activity) {
            fragmentActivity = activity;
        }
    }

    /**
     * Holds the service only through a WeakReference, so the receiver does not keep it reachable
     * by itself.
     */
    public static class MessageBrocastReceiver extends BroadcastReceiver {
        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        private WeakReference<MessageService> reference;

        public MessageBrocastReceiver(MessageService messageService) {
            reference = new WeakReference<>(messageService);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "android.intent.action.com.belritra.okmusi.action_show_message":
                    // From API 28 the broadcast is dropped when the last copy was made in the
                    // foreground; below that it is dropped unless the last copy was made in the
                    // background. Before any clip read both flags are false, so API 28 and above
                    // passes and lower levels drop it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (reference.get().innerCopy) return;
                        sendMessage(intent, CODE_SHOW_SNIFFER);
                    } else {
                        if (!reference.get().inBackground) {
                            return;
                        }
                        sendMessage(intent, CODE_SHOW_SNIFFER);
                    }
                    break;
                case "android.intent.action.com.belritra.okmusi.action_show_search_tip":
                    sendMessage(intent, CODE_SHOW_SEARCH_TIP);
                    break;
                case "android.intent.action.com.belritra.okmusi.action_show_download_msg":
                    sendMessage(intent, CODE_SHOW_DOWNLOAD_MSG);
                    break;
                // The system sends this with a reason extra; home key and recent apps both lead to
                // onSpecialKeyPress, while a missing or other reason is ignored.
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason == null) {
                        return;
                    }
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        onSpecialKeyPress(context);
                    }
                    if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        onSpecialKeyPress(context);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Works only from API 28. After a foreground copy it moves the clip text into the
         * application object, clears the clipboard and resets innerCopy, so this happens once per
         * copy.
         */
        private void onSpecialKeyPress(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            if (reference.get().innerCopy) {
                reference.get().innerCopy = false;
                LinkApplication application = LinkApplication.getApplication();
                application.setCopyedStr(ClipBoardHelper.getInstance(context).getClipText());
                ClipBoardHelper.getInstance(context).clearClip();
            }
        }

        private void sendMessage(Intent intent, int type) {
            // The key is the literal "EXTRA_URL", not the value of the EXTRA_URL constant used by
            // showSniffer; for download messages the string carries JSON.
            String url = intent.getStringExtra("EXTRA_URL");

            // Posting to the service's handler moves overlay work onto the handler's thread
            // instead of doing it inside onReceive.
            Message message = reference.get().handler.obtainMessage();
            message.what = type;
            message.obj = url;
            reference.get().handler.sendMessage(message);
        }
    }

    /**
     * Wraps the base context with MultiLanguages.attach, so the layouts and resources the service
     * loads resolve through the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }
}
