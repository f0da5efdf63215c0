/*
 * Full-screen dialog that hosts a web page in a LinkWebviewLayout and serves as either an exit
 * confirmation or a closable panel. Callers run init to prepare the web layout, setListener for
 * JavaScript notifications and reloads, and loadUrl. loadUrl also remembers the URL so the reload
 * listener can load it again. showExitDialog picks the mode by showing either the exit text or the
 * close icon, and the exit text finishes the owning Activity. The dismiss listener resets the
 * event strings on every dismissal, and destory tears down the web layout and leaves the field
 * null.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.web.LinkWebView;
import com.belritra.okmusi.web.LinkWebviewLayout;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class ExitAppDialog extends BaseDialog implements View.OnClickListener, LinkWebView.LinkWebViewListener, DialogInterface.OnDismissListener {

    private Activity mContext;
    private ImageView mIvClose;
    private CustomTextSkinView mExit;
    private LinearLayout rlWeb;
    private LinkWebviewLayout webviewLayout;
    /**
     * True selects exit mode. It changes only what showExitDialog displays and what isExitApp
     * reports.
     */
    protected boolean exitApp = true;
    private String event;
    private String eventClick;
    private boolean autoPop;
    private String url;

    public ExitAppDialog(Activity context) {
        super(context, R.style.bottomDialogStyle2);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_app_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mExit = (CustomTextSkinView) view.findViewById(R.id.tv_exit);
        rlWeb = (LinearLayout ) view.findViewById(R.id.rl_parent);
        webviewLayout = (LinkWebviewLayout) view.findViewById(R.id.web_view);

        mIvClose.setOnClickListener(this);
        mExit.setOnClickListener(this);

        // The dialog registers itself, so onDismiss runs whether it is closed by a button, by back
        // press or by a caller.
        setOnDismissListener(this);

    }

    public void setListener(LinkWebView.JsNotifyListener listener) {
        webviewLayout.setListener(listener);
        webviewLayout.setReloadListener(new LinkWebviewLayout.ReloadListener() {
            @Override
            public void onReload() {
                // The url field is read at reload time, so this loads whatever loadUrl stored
                // last, or null if loadUrl was never called.
                webviewLayout.loadUrl(url);
            }
        });
    }

    public void init(){
        webviewLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparency));
        // An alpha of 20 on the 0 to 255 scale leaves the background almost fully transparent.
        webviewLayout.getBackground().setAlpha(20);
        webviewLayout.init(mContext);
        webviewLayout.setWebListener(this);
    }

    public void loadUrl(String url){
        this.url = url;
        webviewLayout.loadUrl(url);
    }

    public void showExitDialog(boolean exitApp) {
        this.exitApp = exitApp;
        // Exactly one of the two controls is visible: exit mode shows only the exit text,
        // otherwise only the close icon.
        if(exitApp){
            mExit.setVisibility(View.VISIBLE);
            mIvClose.setVisibility(View.GONE);
        }else {
            mExit.setVisibility(View.GONE);
            mIvClose.setVisibility(View.VISIBLE);
        }

        // Calling this while the dialog is already showing switches the mode without showing it
        // again.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Sets the mode without touching visibility, so it takes effect on the next showExitDialog.
     */
    public void exit(boolean exitApp) {
        this.exitApp = exitApp;
    }

    public void destory(){
        if (webviewLayout != null){
            webviewLayout.destroy();
        }
        // After this, loadJs does nothing because it checks for null.
        webviewLayout = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                event = "";
                eventClick = "";
                break;
            case R.id.tv_exit:
                event = "";
                eventClick = "";
                dismiss();
                // The Activity is finished after the dismissal, so onDismiss has already cleared
                // the strings by then.
                mContext.finish();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
       event = "";
       eventClick = "";
    }


    public boolean isExitApp() {
        return exitApp;
    }

    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventClick() {
        return eventClick;
    }

    public void setEventClick(String eventClick) {
        this.eventClick = eventClick;
    }

    public void autoPop(boolean autoPop) {
        this.autoPop = autoPop;
    }

    public void loadJs(String data){
        if (webviewLayout != null){
            webviewLayout.callJs(data);
        }

    }

    /**
     * LinkWebViewListener requires these web load callbacks, and all four are empty here.
     */
    @Override
    public void onWebLoadFailed() {

    }

    @Override
    public void onWebLoadStart() {

    }

    @Override
    public void onWebLoadFinished(final String url) {

    }

    @Override
    public void onWebProgressChange(int progress) {

    }
}
