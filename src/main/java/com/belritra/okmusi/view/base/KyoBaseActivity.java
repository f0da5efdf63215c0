/*
 * Base screen for the app's activities, which subclasses fill in through abstract hooks and
 * boolean switches. onCreate runs setup in a fixed order: the window hook, the layout, presenter
 * collection, view injection, then the optional title, status bar and loading dialog, then
 * initEvent and EventBus registration. Each lifecycle callback is passed on to every collected
 * presenter, and resume and pause also feed page statistics named after the class. The rest are
 * helpers for the soft keyboard, screen jumps with optional transitions, services, broadcasts,
 * fragment arguments and choosing a RecyclerView layout manager.
 */
package com.belritra.okmusi.view.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.dialog.LoadingDialog;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.permission.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Generic over the presenter type, so getPresenters can return typed presenters that the lifecycle
 * loops drive without casts.
 */
public abstract class KyoBaseActivity<P extends KyoBasePresenter> extends AppCompatActivity implements  PermissionUtils.PermissionGrant {
    public static final int VIEW_COMPLETE = 1;
    public static final int VIEW_WIFIFAILUER = 2;
    public static final int VIEW_LOADFAILURE = 3;
    public static final int VIEW_LOADING = 4;
    public static final int VIEW_NO_DATA = 5;

    public static final int TYPE_VERTICAL = 0;
    public static final int TYPE_HORIZONTAL = 1;
    public static final int TYPE_GRID = 2;
    public static final int TYPE_MUTIL_GRID = 3;

    /**
     * Span counts used by getLayoutManager: 3 columns for TYPE_MUTIL_GRID and 2 for TYPE_GRID.
     */
    private static final int GRID_SPAN_MUTIL_COUNT = 3;
    private static final int GRID_SPAN_COUNT = 2;

    /**
     * Created on first use by getBaseHandler; read it through that method rather than directly.
     */
    protected BaseHandler baseHandler;

    /**
     * Filled by the xUtils injection in onCreate, so initTitle and subclasses can only use it
     * after that call.
     */
    @ViewInject(R.id.title_view)
    public CustomTitleSkinView mTitle;

    protected static final int DEFAULT_COLOR = -1;

    /**
     * Collected once in onCreate; every lifecycle callback below loops over this list and skips
     * null entries.
     */
    protected List<P> mAllPresenters = new ArrayList<>();

    /**
     * A null array from getPresenters leaves the list empty; null elements are still added, which
     * is why each loop checks for null.
     */
    private void addPresenters() {
        P[] presenters = getPresenters();
        if (presenters != null) {
            for (int i = 0; i < presenters.length; i++) {
                mAllPresenters.add(presenters[i]);
            }
        }
    }

    private void seNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because window features such as FEATURE_NO_TITLE must be
        // requested before content is set.
        setFullScreen();
        setContentView(getLayoutResId());
        isHome();
        // Presenters are collected before onInitPresenters so the subclass hook already sees the
        // filled list.
        addPresenters();
        onInitPresenters();

        // Injection has to come after setContentView, since the annotated views are looked up in
        // the inflated layout, and before initTitle, which uses mTitle.
        x.view().inject(this);
        if (needTitle()) {
            initTitle();
        }

        if (immersion()) {
            setImmersionStatusBar(isDarkIconEnabled());
        }

        // The dialog exists only when loading() returns true; otherwise dialog stays null and
        // showLoadingDialog and dimissDialog must not be called.
        if (loading()) {
            initLoading();
        }
        initEvent(savedInstanceState);
        // Registration comes after initEvent, so events are not delivered before the subclass has
        // set up; onDestroy unregisters under the same condition.
        if (hasRegistor()) {
            EventBusManager.register(this);
        }
        // Registers this activity with LinkApplication; onDestroy removes it again.
        LinkApplication.addActivity(this);
    }

    /**
     * Makes a click on the window's decor view hide the keyboard, using the root view's window
     * token.
     */
    private void setTouCh2HideSoftInput() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(KyoBaseActivity.this, rootView);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with MultiLanguages before the activity uses it, so resources
        // load under the language that wrapper selects.
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

    @Override
    public Resources getResources() {
        // Each call builds a default Configuration and pushes it into the resources with
        // updateConfiguration before returning them, so settings such as font scale are reset to
        // defaults on every lookup.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected abstract P[] getPresenters();

    protected abstract void onInitPresenters();

    protected void setFullScreen() {

    }

    protected abstract int getLayoutResId();

    protected abstract void initEvent(Bundle savedInstanceState);

    protected boolean hasRegistor() {
        return false;
    }

    protected abstract boolean isHome();

    protected void onEventReceive(EventBase event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics calls are paired: page start here with page end in onPause, keyed by the
        // class's simple name, e.g. "MainActivity".
        MobclickAgent.onResume(this);
        for (P presenter : mAllPresenters) {
            if (presenter != null) {
                presenter.onResume();
            }
        }
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面，以类名作为页面名称
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        for (P presenter : mAllPresenters) {
            if (presenter != null) {
                presenter.onStop();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (P presenter : mAllPresenters) {
            if (presenter != null) {
                presenter.onPause();
            }
        }
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(getApplicationContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        for (P presenter : mAllPresenters) {
            if (presenter != null) {
                presenter.onStart();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (P presenter : mAllPresenters) {
            if (presenter != null) {
                presenter.onDestroy();
            }
        }
        // Checks hasRegistor again, so it must return the same value for the whole life of the
        // activity, or registration and unregistration get out of step.
        if (hasRegistor()) EventBusManager.unregister(this);
        LinkApplication.removeActivity(this);
    }
    protected boolean needTitle() {
        return true;
    }

    protected void initTitle() {
        mTitle.setBackIcon(R.drawable.ic_back, 0, 0, 0);
    }

    /**
     * Paints the status bar with a solid color; isdark asks for dark status-bar icons over a light
     * color.
     */
    protected void setStatusBar(int statusbarcolor, boolean isdark) {
        UltimateBar.Companion.with(this)
                .statusDrawable(new ColorDrawable(statusbarcolor))
                .statusDark(isdark)
                .create().drawableBar();
    }

    /**
     * 沉浸式设置
     */
    protected void setImmersionStatusBar(boolean isdark) {
        // Below API 23 (M) nothing changes, because dark status-bar icons are only available from
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UltimateBar.Companion.with(this)
                    .statusDark(isdark)
                    .create().immersionBar();
        }
    }

    protected boolean isDarkIconEnabled() {
        return true;
    }


    protected boolean immersion() {
        return false;
    }

    /**
     * Same as setImmersionStatusBar(true), but reports whether it ran: true on API 23 and up,
     * false below.
     */
    public boolean showImmersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UltimateBar.Companion.with(this)
                    .statusDark(true)
                    .create().immersionBar();
            return true;
        }
        return false;
    }

    protected boolean loading() {
        return false;
    }

    /**
     * Called from onCreate only when loading() is true.
     */
    private void initLoading() {
        dialog = new LoadingDialog(this, true);
    }

    public void showLoadingDialog() {
        if (!dialog.isShowing()) {
            dialog.showDialog(true);
        }
    }


    public void dimissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out replaces the primary clip with an empty plain-text clip.
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
        // Only screens where isHome is false are finished here.
        if (!isHome()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    //权限检测
    public boolean showRequestPermission(String permission) {
        // Returns false when the permission is denied or granted, and true only for any other
        // result of checkSelfPermission.
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(permission)) {
            return false;
        } else if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
            return true;
        } else {
            return false;
        }
    }

    public void hideSoftInput(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus() can be null when no view has focus, and then nothing is hidden.
        if (null != manager && null != getCurrentFocus())
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);

    }

    /**
     * 隐藏键盘
     *
     * @param context
     */
    public void hideSoftInput(Context context, View view) {
        // Hides the keyboard with the given view's window token, so unlike the one-argument form
        // it works even when no view has focus.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (null != manager)
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
    }

    public void inputClose(View view, Context context) {

        // A null view is ignored, and an EditText loses focus before the keyboard is hidden
        // through its window token.
        if (view == null) {
            return;
        }
        if (view instanceof EditText) {
            view.clearFocus();
        }
        InputMethodManager inputMethodManager;
        try {
            inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A NullPointerException from a missing service is caught and printed instead of being
            // thrown.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Waits 200 ms on the base handler before asking for the keyboard, giving the view time to
     * attach and take focus; SHOW_FORCED keeps it up until it is hidden explicitly.
     */
    public void showKeyBoard(final View v) {
        getBaseHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }


    public boolean KeyBoard(EditText edittext) {
        // Returns InputMethodManager.isActive() from the edit text's context, which says whether
        // some view is active in the input method.
        InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    //界面跳转
    protected void finishTransition(int enteranim, int exitanim) {
        // Both animation ids must be nonzero; e.g. (enter id, 0) returns early and the default
        // transition is used.
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        overridePendingTransition(enteranim, exitanim);
    }


    public void jump(Activity context, Class target, int enteranim, int exitanim) {
        Intent intent = new Intent(context, target);
        startActivity(intent);
        // The same both-nonzero rule as finishTransition decides whether the custom animation
        // replaces the default.
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        overridePendingTransition(enteranim, exitanim);
    }

    public void jumpWithArgs(Activity context, Class target, Bundle bundle, int enteranim, int exitanim) {
        // A null bundle is swapped for an empty Bundle, as jump4Result does.
        Intent intent = new Intent(context, target).putExtras(bundle == null ? new Bundle() : bundle);
        startActivity(intent);
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        overridePendingTransition(enteranim, exitanim);
    }

    public void jumpWithArgs(Intent intent, int enteranim, int exitanim) {
        startActivity(intent);
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        overridePendingTransition(enteranim, exitanim);
    }

    /**
     * No transition is applied here; the result comes back to onActivityResult with this request
     * code.
     */
    public void jump4Result(Activity context, Class target, Bundle bundle, int requestcode) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(context, target)
                .putExtras(bundle);
        startActivityForResult(intent, requestcode);
    }

    public void jump4Result(Intent intent, int requestcode, int enteranim, int exitanim) {
        startActivityForResult(intent, requestcode);
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        overridePendingTransition(enteranim, exitanim);
    }

    /**
     * Always reports RESULT_OK; a null bundle gives an intent with no extras.
     */
    public void set4Result(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent().putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    public void startService(Class target) {
        Intent intent = new Intent(this, target);
        startService(intent);
    }

    public void stopService(Class target) {
        Intent intent = new Intent(this, target);
        stopService(intent);
    }

    /**
     * TYPE_GRID returns a 2-column grid at once, TYPE_MUTIL_GRID a 3-column grid after the linear
     * setup; e.g. type 7 matches no branch and gets a plain LinearLayoutManager, which is vertical
     * by default.
     */
    public static RecyclerView.LayoutManager getLayoutManager(int type, Activity activity) {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        if (type == TYPE_GRID) {
            return new GridLayoutManager(activity, GRID_SPAN_COUNT);
        }
        if (type == TYPE_HORIZONTAL) {
            manager.setOrientation(RecyclerView.HORIZONTAL);
        } else if (type == TYPE_VERTICAL) {
            manager.setOrientation(RecyclerView.VERTICAL);
            manager.setReverseLayout(false);
        }

        if (type == TYPE_MUTIL_GRID) {
            return new GridLayoutManager(activity, GRID_SPAN_MUTIL_COUNT);
        }
        return manager;
    }

    /**
     * Keeps the activity in a WeakReference, so delayed messages or runnables do not hold it
     * strongly; messages are passed to the base Handler as they are.
     */
    public static class BaseHandler extends Handler {

        private WeakReference<Activity> weakReference;

        public BaseHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public BaseHandler getBaseHandler() {
        if (baseHandler == null) {
            // Double-checked locking on the activity, so concurrent first calls end up with a
            // single handler.
            synchronized (this) {
                if (baseHandler == null) {
                    baseHandler = new BaseHandler(this);
                }
            }
        }
        return baseHandler;
    }

    /**
     * Sends an implicit broadcast identified only by the action; a null bundle sends no extras.
     */
    public void sendBroadCast(Bundle bundle, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        sendBroadcast(intent);
    }

    public void sendBroadCast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * Only fragments that are visible at the time get the bundle; hidden or detached ones keep
     * their arguments, and Fragment.setArguments throws once a fragment's state is saved.
     */
    public void setArguments4Fragment(Bundle bundle, FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.isVisible()) {
                    fragment.setArguments(bundle);
                }
            }
        }
    }

    /**
     * EventBus delivers on the main thread and only while the activity is registered, which
     * depends on hasRegistor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBase event) {
        if (event != null) {
            // Null events and events arriving while the activity is finishing never reach
            // onEventReceive.
            if (!isFinishing()) {
                onEventReceive(event);
            }
        }
    }
}
