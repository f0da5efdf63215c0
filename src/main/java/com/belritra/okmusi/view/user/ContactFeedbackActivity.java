/*
 * On submit, the trimmed description is checked, then sent through ContactFeedbackPresenter
 * together with intent extras and the device model, and a loading dialog is shown. The presenter
 * answers in onContactFeedbackSubmit, which closes the dialog and picks a toast based on the
 * response's error code. The presenter is created once as a field and returned from getPresenters,
 * so the base activity manages its lifecycle alongside this screen.
 */
package com.belritra.okmusi.view.user;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.presenter.contactus.ContactFeedbackPresenter;
import com.belritra.okmusi.presenter.contactus.ContactFeedbackView;
import com.belritra.okmusi.router.IntentUtils;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The feedback form. The failure type, error code and video link given by the opening screen go
 * with the user's description and e-mail; a screen that passes none sends type -1 and code 0.
 */
public class ContactFeedbackActivity extends BaseLinkActivity implements ContactFeedbackView {
    @ViewInject(R.id.et_feedback_describe)
    private EditText mEtDescribe;
    @ViewInject(R.id.et_feedback_email)
    private EditText mEtEmail;
    /**
     * Created during field initialisation, before onCreate, with this activity as its view.
     */
    private ContactFeedbackPresenter contactFeedbackPresenter = new ContactFeedbackPresenter(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_contact_feedback;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{contactFeedbackPresenter};
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setTitle(getResources().getString(R.string.contact_feedback_title));
        // A logged-in user's e-mail is filled in; it can still be changed.
        if (LinkApplication.getApplication().getUserInfo() != null) {
            mEtEmail.setText(LinkApplication.getApplication().getUserInfo().getEmail());
        }
    }

    @Event(R.id.tv_feedback_submit)
    private void submit(View view) {
        // The text is trimmed first, so a description of only spaces counts as empty and shows the
        // hint instead of being sent.
        String describe = mEtDescribe.getText().toString().trim();
        if (TextUtils.isEmpty(describe)) {
            CustomToast.showToast(this, getResources().getString(R.string.contact_feedback_hint), R.drawable.ic_toast_fail);
            return;
        }
        // A missing link is sent as an empty string rather than null.
        String videoUrl = getIntent().getStringExtra(IntentUtils.EXTRA_FEEDBACK_FAIL_VIDEOURL);
        // Arguments in order: failure type, description, e-mail, video link, device model, error
        // code, and the class the response is read as. Both integer extras are turned into
        // strings. The e-mail is not checked, so an empty field is sent as an empty string.
        contactFeedbackPresenter.feedback(this,
                String.valueOf(getIntent().getIntExtra(IntentUtils.EXTRA_FEEDBACK_FAIL_TYPE, -1)),
                describe, mEtEmail.getText().toString().trim(), videoUrl == null ? "" : videoUrl, Build.MODEL,
                String.valueOf(getIntent().getIntExtra(IntentUtils.EXTRA_FEEDBACK_ERRORCODE, 0)), String.class);
        // The dialog opens after the request has started, and onContactFeedbackSubmit closes it
        // whatever the outcome.
        showLoadingDialog();
    }

    /**
     * "00000" closes the form after the thank-you toast; any other answer keeps the text for
     * another try.
     */
    @Override
    public void onContactFeedbackSubmit(Object response) {
        dimissDialog();
        ResponseBean bean = (ResponseBean) response;
        // The code is compared as a string, so a numeric zero or any other text counts as failure.
        if (bean.getCode().getError().equals("00000")) {
            CustomToast.showToast(this, getResources().getString(R.string.submit_feedback_success), R.drawable.ic_toast_success);
            finish();
        } else {
            CustomToast.showToast(this, getResources().getString(R.string.submit_feedback_failed), R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
