/*
 * Hosts a web popup window in a bottom-styled dialog. When a page opens a new window, showDialog
 * builds a fresh LinkWebView inside rl_web, hands it back through the Message's WebViewTransport
 * and shows the dialog. dismiss detaches and drops that view, so each show gets a new one. The
 * close icon is the user's way to dismiss, because cancel is disabled.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.view.buy.PurchaseActivity;
import com.belritra.okmusi.web.LinkWebView;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class WebDialog extends BaseDialog implements View.OnClickListener {

    private ImageView mIvClose;
    /**
     * Must be a PurchaseActivity, because showDialog casts it to register the JS notification
     * listener.
     */
    private Activity context;
    private RelativeLayout rlWeb;
    private LinkWebView mNewWebView;

    public WebDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
        this.context=context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_web, null);
        setContentView(view,new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        rlWeb = (RelativeLayout) view.findViewById(R.id.rl_web);
        mIvClose.setOnClickListener(this);

    }

    public void showDialog(Message resultMsg) {

        mNewWebView=new LinkWebView(context);
        mNewWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNewWebView.init();
        // Throws ClassCastException if the dialog was built with any other Activity.
        mNewWebView.setJsNotifyListener((PurchaseActivity) context);
        rlWeb.addView(mNewWebView);
        mNewWebView.setClient(context);

        //resultMsg.obj为WebView.WebViewTransport对象
        WebView.WebViewTransport  transport= (WebView.WebViewTransport) resultMsg.obj;
        // The new view must be attached to the transport before sendToTarget, so that the popup
        // content loads into it.
        transport.setWebView(mNewWebView);
        resultMsg.sendToTarget();//处理popup window的连接
        show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers a dismiss before any showDialog, or a second dismiss in a row.
        if (null != mNewWebView) {
            rlWeb.removeView(mNewWebView);
            mNewWebView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
