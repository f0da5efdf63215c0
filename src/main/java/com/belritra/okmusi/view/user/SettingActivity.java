/*
 * Shows the app's settings screen: it fills labels and switches from stored preferences and
 * application state, and writes the user's changes back to SharedPreferences. initEvent sets up
 * the title and registers this activity with the LocalFolderUpgrade singleton. It then fills in
 * the path, quality and task-count labels, builds the dialogs, starts a background folder-size
 * calculation, sets the switches and shows the language label. The clicks bound with @Event open
 * pickers and dialogs, whose callbacks update the labels and preferences. currentQuality is shared
 * by the quality dialog callback and onMessageEvent, and permissionGranted is shared by
 * initSwitchData and bindMessageService. onDestroy removes the listener that initEvent registered.
 */
package com.belritra.okmusi.view.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.SplashActivity;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.custom.SwitchButton;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinWhiteView;
import com.belritra.okmusi.dialog.ConfirmDialog;
import com.belritra.okmusi.dialog.SelectDownloadTaskDialog;
import com.belritra.okmusi.dialog.SelectQualityFragmentDialog;
import com.belritra.okmusi.dialog.UpgradeProDialog;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.permission.PermissionUtils;

import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * settings of app
 */

public class SettingActivity extends BaseLinkActivity implements CustomTitleSkinWhiteView.TitleListener, LocalFolderUpgrade.UpdateLocationListener {
    /**
     * Built at most once in initUpgradeProDialog during initEvent. The download-task dialog
     * callback calls it without a null check, so it must exist before that dialog can be opened.
     */
    private UpgradeProDialog upgradeProDialog;

    /**
     * Holds the size string that loadPlaylistCache computes in the background; showClear treats
     * empty text here as meaning there is nothing to clear.
     */
    @ViewInject(R.id.tv_folder_size)
    private CustomTextSkinView mTvFolderSize;

    @ViewInject(R.id.tv_path)
    private CustomTextSkinView mTvPath;

    @ViewInject(R.id.tv_quality)
    private CustomTextSkinView mTvQuality;

    @ViewInject(R.id.tv_max_download_task)
    private CustomTextSkinView mTvMaxDownloadTask;

    @ViewInject(R.id.sb_sniffer)
    private SwitchButton mSbSniffer;

    @ViewInject(R.id.sb_download)
    private SwitchButton mSbDowload;

    @ViewInject(R.id.sb_night_mode)
    private SwitchButton mSbNightMode;

    @ViewInject(R.id.sb_resume_download)
    private SwitchButton mSbResumeDownload;

    @ViewInject(R.id.title_view)
    private CustomTitleSkinWhiteView mTitleView;

    /**
     * Created in initDialog; confirming it runs clearCache.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Starts false and is set back to false by initSwitchData when overlay permission is missing.
     * bindMessageService re-syncs the sniffer switch only while it is false, and then sets it to
     * true so the sync runs once.
     */
    private boolean permissionGranted = false;
    @ViewInject(R.id.ll_set_bg)
    private LinearLayout llSetBg;
    @ViewInject(R.id.tv_language)
    private CustomTextSkinView mTvLanguage;
    /**
     * Last quality chosen in the quality dialog. It stays null until a choice is made, so
     * onMessageEvent re-saves it only when it is non-empty.
     */
    private String currentQuality;
    /**
     * Replaced each time showDownloadTaskDialog runs; kept so onDestroy can dismiss the latest
     * one.
     */
    private SelectDownloadTaskDialog selectDownloadTaskDialog;

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // No presenters: returns an empty array rather than null.
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle arg0) {
        super.initEvent(arg0);
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(getResources().getString(R.string.settings));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        // The matching removeListener call is in onDestroy; while registered, onResetLocation
        // receives the folder chosen through setDownloadPath.
        LocalFolderUpgrade.Instance().setListener(this);
        mTvPath.setText(getResources().getString(R.string.path) + DataBaseManager.Instance(this).getBackUpLocation());
        // A stored quality containing "k" or "K" is labelled MP3, anything else MP4. For example
        // "128k" gives "MP3 ,128k" and "720p" gives "MP4 ,720p".
        if (!LinkApplication.getApplication().getDefaultQuality().contains("k") && !LinkApplication.getApplication().getDefaultQuality().contains("K")) {
            mTvQuality.setText("MP4" + " ," + LinkApplication.getApplication().getDefaultQuality());
        } else {
            mTvQuality.setText("MP3" + " ," + LinkApplication.getApplication().getDefaultQuality());
        }
        // An unset or "0" IS_MULTITHREADING shows one task; any other stored value shows the
        // multi_max string.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "IS_MULTITHREADING")) || "0".equals(SharedPreferencesUtils.getKey(this, "IS_MULTITHREADING"))) {
            mTvMaxDownloadTask.setText("1");
        } else {
            mTvMaxDownloadTask.setText(getString(R.string.multi_max));
        }
        // These run after the labels are set. initUpgradeProDialog must run before any
        // download-task choice can reach upgradeProDialog.
        initDialog();
        loadPlaylistCache();
        initUpgradeProDialog();
        initSwitchData();
        initLanguage();

    }

    /**
     * Leaves the label untouched when no app locale is cached. Chinese is split by script when the
     * app follows the system language ("Hans" simplified, "Hant" traditional, other scripts leave
     * the label as is). Otherwise it is split by the full locale string: "zh_CN" is simplified,
     * and any other string such as "zh_TW" is traditional. Languages not listed fall back to
     * English.
     */
    private void initLanguage() {
        Locale cacheLocale = MultiLanguages.getAppLanguage(this);
        if (cacheLocale != null) {
            String language = cacheLocale.getLanguage();
            Log.d("SettingActivity","initLanguage: "+language);
            String script = cacheLocale.getScript();
            Log.d("SettingActivity","initLanguage: "+script);
            switch (language) {
                case "zh":
                    if (MultiLanguages.isSystemLanguage(this)) {
                        if ("Hans".equals(script)) {
                            mTvLanguage.setText("中文简体");
                        } else if ("Hant".equals(script)) {
                            mTvLanguage.setText("中文繁體");
                        }
                    } else {
                        // getAppLanguage is called again here; its toString is language and
                        // country joined by an underscore, such as "zh_CN".
                        if ("zh_CN".equals(MultiLanguages.getAppLanguage(this).toString())){
                            mTvLanguage.setText("中文简体");
                        }else {
                            mTvLanguage.setText("中文繁體");
                        }
                    }
                    break;
                case "es":
                    mTvLanguage.setText("Español");

                    break;
                case "fr":
                    mTvLanguage.setText("Français");
                    break;
                case "de":
                    mTvLanguage.setText("Deutsch");
                    break;
                case "it":
                    mTvLanguage.setText("Italiano");
                    break;
                case "pt":
                    mTvLanguage.setText("Português");
                    break;
                case "ko":
                    mTvLanguage.setText("한국인");
                    break;
                case "ja":
                    mTvLanguage.setText("日本語");
                    break;

                default:
                    mTvLanguage.setText("English");
                    break;
            }
        }
    }

    /**
     * init clear cache dialog
     */
    private void initDialog() {
        // The cancel callback is empty, so dismissing leaves the cache untouched.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                clearCache();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * A new fragment dialog is built on each call and shown through the support FragmentManager
     * under the "selectQuality" tag.
     */
    private void showSelectQualityDialog() {
        SelectQualityFragmentDialog selectQualityFragmentDialog = new SelectQualityFragmentDialog();
        selectQualityFragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
            @Override
            public void OnQualityAndType(String quality, String type) {

                // This label is set first. setDefaultQuality then stores the quality and relabels
                // it using the k/K rule, e.g. type "MP3" with quality "320k" ends as "MP3 ,320k".
                mTvQuality.setText(type + "," + quality);
                currentQuality = quality;
                setDefaultQuality();


            }
        });
        selectQualityFragmentDialog.show(getSupportFragmentManager(), "selectQuality");
    }

    /**
     * init upgrade to pro dialog
     */
    private void initUpgradeProDialog() {
        // The dialog object is reused across calls, but its submit listener is attached again on
        // each call.
        if (upgradeProDialog == null) {
            upgradeProDialog = new UpgradeProDialog(this);
        }
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                // Records the trace event before opening the price page, so the trace is logged
                // even if navigation fails to show anything.
                DataTrace.dataTrace(SettingActivity.this, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(SettingActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),
                        "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * load the caches
     */
    private void loadPlaylistCache() {
        // The size is computed on a background thread, and onPostExecute sets the label on the
        // main thread. A call made after clearing therefore shows the size left behind.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return FileUtils.getFolderSizeString(LibraryFileItem.getLocalSaveTypeDir(16));
            }

            @Override
            protected void onPostExecute(String cache) {
                super.onPostExecute(cache);
                mTvFolderSize.setText(cache);

            }
        }.execute();

    }

    /**
     * clear caches
     */
    private void clearCache() {

        // Deletion runs on the calling thread, here the UI thread from the confirm dialog's
        // submit.
        FileUtils.deleteFile(LibraryFileItem.getLocalSaveTypeDir(16), false);

        // The size is re-read after a 1000 ms delay through the base handler rather than straight
        // away.
        getBaseHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadPlaylistCache();

            }
        }, 1000);


    }

    /**
     * All three switches get their starting state before any listener is attached, so these
     * setChecked calls do not write preferences back. Each flag counts as on only when its stored
     * value equals the key name itself, e.g. "NIGHT_MODE". The sniffer switch also needs overlay
     * permission to start as on.
     */
    private void initSwitchData() {
        if (!PermissionUtils.hasOverLays(this)) {
            permissionGranted = false;
            mSbSniffer.setChecked(false);
        } else {
            if (SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE").equals("AUTO_POP_PARSE")) {
                mSbSniffer.setChecked(true);
            } else {
                mSbSniffer.setChecked(false);
            }
        }

        if (SharedPreferencesUtils.getKey(this, "DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")) {
            mSbDowload.setChecked(true);
        } else {
            mSbDowload.setChecked(false);
        }
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")) {
            mSbNightMode.setChecked(true);
        } else {
            mSbNightMode.setChecked(false);
        }
        mSbSniffer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without overlay permission, the switch is forced back off and
                // hasWindowPermission is called instead of saving anything.
                if (!PermissionUtils.hasOverLays(SettingActivity.this)) {
                    mSbSniffer.setChecked(false);
                    SettingActivity.this.hasWindowPermission();
                } else {
                    SharedPreferencesUtils.setKey(SettingActivity.this, "AUTO_POP_PARSE", !b ? "NOT_AUTO_POP_PARSE" : "AUTO_POP_PARSE");
                }
            }

        });
        mSbDowload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferencesUtils.setKey(SettingActivity.this, "DOWNLOAD_NOTIFY", !b ? "NOT_DOWNLOAD_NOTIFY" : "DOWNLOAD_NOTIFY");

            }

        });

        mSbNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When DoubleClickUtils reports a fast click, the toggle is neither saved nor
                // applied, although the switch keeps its new visual state.
                if (!DoubleClickUtils.isFastClick_1000()) {
                    SharedPreferencesUtils.setKey(SettingActivity.this, "NIGHT_MODE", !b ? "NO_NIGHT_MODE" : "NIGHT_MODE");
                    AppCompatDelegate.setDefaultNightMode(b ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                    // restart from the splash screen so the new theme is applied
                    Intent intent = new Intent(SettingActivity.this, SplashActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current
                    // task, this one included, before the splash screen starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK is handled. It stores the sniffer flag as on and
        // checks the switch, which fires its listener and checks permission again.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                SharedPreferencesUtils.setKey(this, "AUTO_POP_PARSE", "AUTO_POP_PARSE");
                mSbSniffer.setChecked(true);
            }
        }
    }

    /**
     * Runs the sync only on the first bind after permissionGranted was reset. It writes
     * AUTO_POP_PARSE back with its own current value, then sets the switch from it, which also
     * fires the switch listener.
     */
    @Override
    public void bindMessageService() {
        super.bindMessageService();
        if (!permissionGranted) {
            permissionGranted = true;
            SharedPreferencesUtils.setKey(this, "AUTO_POP_PARSE", SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE"));
            boolean isSetParse = SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE").equals("AUTO_POP_PARSE");
            mSbSniffer.setChecked(isSetParse);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int type) {

    }

    @Override
    public void onMessageEvent(EventBase eventBase) {
        super.onMessageEvent(eventBase);
        // Event code 40002 re-saves the quality chosen on this screen. If no quality was chosen
        // here, nothing happens.
        if (eventBase.getCode() == 40002) {
            if (!TextUtils.isEmpty(currentQuality)) {
                setDefaultQuality();
            }
        }
    }

    /**
     * Expects currentQuality to be set. It stores the value under DEFAULT_QUALITY and labels it
     * with the same k/K rule that initEvent uses.
     */
    public void setDefaultQuality() {
        SharedPreferencesUtils.setKey(this, "DEFAULT_QUALITY", currentQuality);
        if (!currentQuality.contains("k") && !currentQuality.contains("K")) {
            mTvQuality.setText("MP4" + " ," + currentQuality);
        } else {
            mTvQuality.setText("MP3" + " ," + currentQuality);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the LocalFolderUpgrade singleton, then unbinds the message connection
        // if one exists and dismisses any open download-task dialog.
        LocalFolderUpgrade.Instance().removeListener(this);
        if (mMessageConnection != null) {
            unbindService(mMessageConnection);
        }
        if (selectDownloadTaskDialog != null) {
            selectDownloadTaskDialog.dismiss();
            selectDownloadTaskDialog = null;
        }

    }

    /**
     * Opens the location picker through LocalFolderUpgrade; the chosen folder comes back through
     * onResetLocation.
     */
    @Event(value = 2131297106)
    private void setDownloadPath(View view) {
        LocalFolderUpgrade.Instance().setlectNewLocation(this, true);
    }

    /**
     * Opens LanguageActivity; the label here is set only once, in initEvent.
     */
    @Event(value = 2131297113)
    private void setLanguage(View view) {
        startActivity(new Intent(this, LanguageActivity.class));
    }

    @Event(value = R.id.set_quality)
    private void setQuality(View view) {
        showSelectQualityDialog();
    }

    @Event(value = R.id.rl_max_download_task)
    private void setMaxDownloadTasks(View view) {
        showDownloadTaskDialog();

    }

    /**
     * choose the count of tasks
     */
    private void showDownloadTaskDialog() {
        // A fresh dialog is built each time; the field keeps the newest one so onDestroy can
        // dismiss it.
        selectDownloadTaskDialog = new SelectDownloadTaskDialog(this);
        selectDownloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean count, boolean needUpgrade) {
                // true shows the multi_max string and false shows "1", the same two labels that
                // initEvent derives from IS_MULTITHREADING.
                if (count) {
                    mTvMaxDownloadTask.setText(getString(R.string.multi_max));
                } else {
                    mTvMaxDownloadTask.setText("1");
                }
                // The pro dialog is shown only when the choice needs an upgrade and the dialog is
                // not already on screen, so repeated choices do not stack it.
                if (needUpgrade) {
                    if (!upgradeProDialog.isShowing()) {
                        upgradeProDialog.showUpgradeProDialog();
                    }
                }
            }
        });
        selectDownloadTaskDialog.show();
    }

    @Event(value = R.id.rl_clear)
    private void showClear(View view) {
        // Empty size text, for example before loadPlaylistCache has finished, shows the no-cache
        // toast instead of the confirm dialog.
        if (!TextUtils.isEmpty(mTvFolderSize.getText().toString())) {
            confirmDialog.showDialog(getResources().getString(R.string.sure_clear_cache), "", getResources().getString(R.string.clear));
        } else {
            CustomToast.showToast(this, getResources().getString(R.string.no_cache), R.drawable.ic_toast_success);
        }
    }

    @Override
    public void onResetLocation(String location, boolean show) {
        // When show is false, the path label keeps its old text.
        if (show) {
            mTvPath.setText("Path:" + location);
        }

    }


}
