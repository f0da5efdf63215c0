/*
 * Base activity for shared screen tasks, covering five areas. It classifies browsed urls against a
 * fixed list of suffixes and runs the update check, deciding when to open the latest-version
 * screen. It asks for overlay and storage permission through confirm dialogs and binds the message
 * and floating-box services. It also saves user data and validates a password field. Dialogs and
 * service connections are created lazily on first use and then kept in fields for reuse. State
 * that lasts across launches lives in SharedPreferencesUtils under keys such as APP_LAST_VERSION,
 * USER_INFO, REMEMBER_PASSWORD and USER_PASSWORD.
 */
package com.belritra.okmusi.view.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.text.CustomEditText;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.service.message.MessageService;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.update.CustomsUpdateActivity;
import com.belritra.okmusi.video.FloatBoxService;
import com.brimevia.lib.UpdateWrapper;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.log.L;
import com.brimevia.lib.net.CheckUpdateTask;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.permission.PermissionUtils;

public abstract class AbstractLinkActivity extends KyoBaseActivity {
    /**
     * Each connection stays null until its bind method first runs, and nothing here sets it back,
     * so each service is bound at most once per activity instance.
     */
    protected ServiceConnection mMessageConnection;
    protected ServiceConnection mFloatConnection;
    protected boolean allChecked;
    /**
     * Both dialogs are created on first need and then reused, so their listeners are attached only
     * once.
     */
    private ConfirmDialog mOverLayConfirmDialog;
    private ConfirmDialog mManageConfirmDialog;

    /**
     * These are suffixes tested with endsWith. The short domain endings match any url that ends in
     * them, while the path entries match particular pages.
     */
    private String[] filters = {".com", ".cc", ".cn", ".org", ".net", ".tv", ".at", ".ru",
            "jamendo.com/start",
            "dailymotion.com/hk",
            "twitter.com/explore",
            "user/ExampleUser",
            "feed/trending",
            "feed/trending?app=desktop",
            "channel/UCZ38e7u1XycAlKmWYToHubg",
            "channel/UCYfdidRxbB8Qhf0Nx7ioOYw",
            "channel/UCYfdidRxbB8Qhf0Nx7ioOYw?app=desktop",
            "gaming?app=desktop",
            "channel/UCEgdi0XIXXZ-qJOFPf4JSKw",
            "channel/UCEgdi0XIXXZ-qJOFPf4JSKw?app=desktop",
            "channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ",
            "channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ?app=desktop","youtube.com/c/","youtube.com/#searching"};

    public boolean isTheUrlIsMain(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        for (String filter : filters) {
            if (url.endsWith("/")) {
                int i = url.lastIndexOf("/");
                if (i == -1) {
                    continue;
                }
                url = url.substring(0, i);
                if (!url.endsWith(filter)) {
                } else {
                    return false;
                }
            } else if (!url.endsWith(filter)) {
            } else {
                return false;
            }

        }
        return true;
    }

    public boolean isTheUrlIsMainShowGuide(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // This exact homepage returns true here, while isTheUrlIsMain gives false for it because
        // the trimmed url ends with .com; for every other url the two methods agree.
        if (url.equals("https://m.youtube.com/")) {
            return true;
        }
        for (String filter : filters) {
            if (url.endsWith("/")) {
                int i = url.lastIndexOf("/");
                if (i == -1) {
                    continue;
                }
                url = url.substring(0, i);
                if (!url.endsWith(filter)) {
                } else {
                    return false;
                }
            } else if (!url.endsWith(filter)) {
            } else {
                return false;
            }

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // This base class registers no presenters.
        return new KyoBasePresenter[0];
    }

    public void checkUpdate(String url, boolean needTime) {
        // Passes install time 0 and CustomsUpdateActivity as the custom activity class.
        checkUpdate(0, CustomsUpdateActivity.class, url, needTime);
    }


    private void checkUpdate(long installTime, Class<? extends FragmentActivity> actClass, String url, final boolean needTime) {
        // Success toasts are off, network-error toasts are on and background download is allowed;
        // the callback decides whether to show the latest-version screen.
        UpdateWrapper.Builder builder = new UpdateWrapper.Builder(getApplicationContext())
                .setTime(installTime)
                .setNotificationIcon(R.mipmap.ic_launcher_round)
                .setUrl(url)
                .setIsShowToast(false)
                .setIsShowNetworkErrorToast(true)
                .setIsShowBackgroundDownload(true)
                .setCallback(new CheckUpdateTask.Callback() {
                    @Override
                    public void callBack(VersionModel versionModel, boolean isCancel) {
                        // This subclass hook runs on every result, whether or not the check was
                        // cancelled.
                        initUpdateConfig();
                        int version = PackageUtils.getVersion(AbstractLinkActivity.this);
                        String key = SharedPreferencesUtils.getKey(AbstractLinkActivity.this, "APP_LAST_VERSION");
                        // On the very first result, the current version code is saved as the
                        // baseline, so the comparison below then finds the two equal.
                        if (TextUtils.isEmpty(key)) {
                            SharedPreferencesUtils.setKey(AbstractLinkActivity.this, "APP_LAST_VERSION", version + "");
                        }
                        if (!isCancel) {
                            if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(AbstractLinkActivity.this, "APP_LAST_VERSION"))) {
                                // The stored value must be a numeric string, because
                                // Integer.valueOf throws otherwise. For example, stored 12 with
                                // installed 13 stores 13 and opens the latest-version screen even
                                // when needTime is true; stored 13 with installed 13 opens it only
                                // when needTime is false.
                                if (Integer.valueOf(SharedPreferencesUtils.getKey(AbstractLinkActivity.this, "APP_LAST_VERSION")) < version) {
                                    SharedPreferencesUtils.setKey(AbstractLinkActivity.this, "APP_LAST_VERSION", version + "");
                                    IntentHelper.toLastestVersion(getApplicationContext(), versionModel,
                                            "last_version");
                                } else if (!needTime) {
                                    IntentHelper.toLastestVersion(getApplicationContext(), versionModel,
                                            "last_version");
                                }
                            }else if (!needTime) {
                                IntentHelper.toLastestVersion(getApplicationContext(), versionModel,
                                        "last_version");
                            }
                        }
                    }

                    // A failure only shows a network toast, and no update screen opens.
                    @Override
                    public void onError() {
                        //在接口调用失败的时候执行
                        CustomToast.showToast(AbstractLinkActivity.this, getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
                    }
                });

        // The custom activity is set only when a class is given.
        if (actClass!=null) {
            builder.setCustomsActivity(actClass);
        }
        builder.build().start();
    }

    /**
     * Empty here; it is called at the start of every update callback so that subclasses can react.
     */
    protected void initUpdateConfig() {
    }

    /**
     * Without overlay permission, only the dialog is shown and the message service is not bound
     * here; with the permission, the service is bound.
     */
    public void hasWindowPermission() {
        if (!PermissionUtils.hasOverLays(this)) {
            showOverLay();
        } else {
            bindMessageService();
        }
    }

    protected void showManageStorage() {
        String content = String.format(getResources().getString(R.string.tip_open_storage_permission), getResources().getString(R.string.app_name));
        if (mManageConfirmDialog == null) {
            mManageConfirmDialog = new ConfirmDialog(this);
            mManageConfirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onSubmit(Object... objects) {
                    // Request code 9 tells this special permission request apart from the overlay
                    // request, which uses 10.
                    PermissionUtils.requestSpecialPermission(AbstractLinkActivity.this, 9);
                }

                @Override
                public void onCancel() {
                    // Declining the storage request closes the activity, unlike the overlay
                    // dialog, whose cancel does nothing.
                    finish();
                }
            });
        }
        // Showing is skipped while the dialog is already visible, so repeated calls do not stack
        // it.
        if (!mManageConfirmDialog.isShowing()) {
            mManageConfirmDialog.showDialog(content,
                    getResources().getString(R.string.Cancel),
                    getResources().getString(R.string.Confirm));
        }
    }

    protected void showOverLay() {
        if (mOverLayConfirmDialog == null) {
            mOverLayConfirmDialog = new ConfirmDialog(this);
            mOverLayConfirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                @Override
                public void onSubmit(Object... objects) {
                    PermissionUtils.requestSpecialPermission(AbstractLinkActivity.this, 10);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        if (!mOverLayConfirmDialog.isShowing()) {
            mOverLayConfirmDialog.showDialog(getResources().getString(R.string.allow_app_detect_url),
                    getResources().getString(R.string.Cancel),
                    getResources().getString(R.string.Confirm));
        }
    }

    public void bindMessageService() {
        // The null check turns repeat calls into no-ops once a connection exists. The connection's
        // callbacks do nothing, so the bind serves only to create the service and hold it while
        // bound.
        if (mMessageConnection == null) {
            mMessageConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            bindService(new Intent(this, MessageService.class), mMessageConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void bindFloatService() {
        if (mFloatConnection == null) {
            mFloatConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder must be a FloatBinder; the service then receives a reference to
                    // this activity.
                    FloatBoxService floatBoxService = ((FloatBoxService.FloatBinder) service).getService();
                    floatBoxService.setActivity(AbstractLinkActivity.this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            bindService(new Intent(this, FloatBoxService.class), mFloatConnection, Context.BIND_AUTO_CREATE);
        }
    }


    protected void setUserInfo(UserEntity user) {
        // A null user is saved as an empty string, and null is still passed on to the application.
        String userInfo = user == null ? "" : GsonUtils.jsonToString(user);
        L.e("setUserInfo", userInfo);
        SharedPreferencesUtils.setKey(this, "USER_INFO", userInfo);
        LinkApplication.getApplication().setUserInfo(user);
    }

    protected void rememberPassword(String password) {
        String sAutoLogin = SharedPreferencesUtils.getKey(this, "REMEMBER_PASSWORD");
        // The password is saved unless REMEMBER_PASSWORD holds NO_REMEMBER_PASSWORD.
        if (!sAutoLogin.equals("NO_REMEMBER_PASSWORD")) {
            SharedPreferencesUtils.setKey(this, "USER_PASSWORD", password);
        }
    }

    /**
     * Returns true only when hideTip is false, the field is non-empty and its length passes
     * passwordRegular. An empty field shows edtTip and a bad length shows edtTip2. When hideTip is
     * true, it returns false without touching the tip view.
     */
    public boolean hideTip(boolean hideTip, CustomEditText edt, CustomTextSkinView textView, String edtTip, String edtTip2) {
        if (!hideTip) {
            if (!isEmpty(edt, textView, edtTip)) {
                return passwordRegular(edt, textView, edtTip2);
            }
        }
        return false;
    }

    public boolean passwordRegular(CustomEditText edt, CustomTextSkinView textView, String edtTip) {
        String password = edt.getText().toString();
        int len = password.length();
        // Lengths from 6 to 18 inclusive pass: 5 characters shows the tip and returns false, while
        // 18 hides the tip and returns true.
        if (len < 6 || len > 18) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(edtTip);
            return false;
        } else {
            textView.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean isEmpty(EditText edt, TextView textView, String edtTip) {
        String email = edt.getText().toString();
        // An empty field shows the tip and reports true; a non-empty field leaves the tip view
        // unchanged.
        if (TextUtils.isEmpty(email)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(edtTip);
            return true;
        }
        return false;
    }

}
