/*
 * Shows the update prompt. onCreate reads the arguments and closes the host activity when the
 * model is not newer. onCreateView inflates the layout and passes the content, update and cancel
 * ids to the four overridable hooks. Update asks the host UpdateActivity for the download page,
 * and cancel closes the activity.
 */
package com.brimevia.lib.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brimevia.lib.R;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.utils.PackageUtils;

/**
 * The update prompt, inside an UpdateActivity. Arguments: "model" (VersionModel) and "toast_msg"
 * (the "latest version" message, shown when the model is not newer than the installed app, e.g.
 * when the page is reopened after the update). The layout comes from getLayout(); the hooks get
 * the view ids of the notes, the update button and the cancel button.
 */
public abstract class UpdateDialog extends Fragment {
    protected VersionModel mModel;
    protected String mToastMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = (VersionModel) getArguments().getSerializable("model");
        mToastMsg = getArguments().getString("toast_msg");
        // Example: model versionCode 12 with installed code 12 shows the toast, if there is one,
        // and finishes; 13 keeps the page.
        if (mModel.getVersionCode() <= PackageUtils.getVersionCode(requireContext())) {
            if (!TextUtils.isEmpty(mToastMsg)) {
                Toast.makeText(requireContext(), mToastMsg, Toast.LENGTH_SHORT).show();
            }
            requireActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        setContent(view, R.id.content);
        bindUpdateListener(view, R.id.update);
        bindCancelListener(view, R.id.cancel);
        // Runs after bindCancelListener on the same view, so a forced update hides an already
        // wired button.
        initIfMustUpdate(view, R.id.cancel);
        return view;
    }

    /**
     * Shows the new version name on the first line and its release notes below.
     */
    protected void setContent(View view, int idResContent) {
        // idResContent must name a TextView in the inflated layout.
        TextView content = view.findViewById(idResContent);
        content.setText(mModel.getVersionName() + "\n" + mModel.getContent());
    }

    protected void bindUpdateListener(View view, int idResUpdate) {
        // The click handler casts the host to UpdateActivity, so the page only works there; the
        // download page then replaces this one.
        view.findViewById(idResUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UpdateActivity) getActivity()).showDownloadDialog();
            }
        });
    }

    protected void bindCancelListener(View view, int idResCancel) {
        view.findViewById(idResCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * A forced update hides the cancel view, so updating is the only way on.
     */
    protected void initIfMustUpdate(View view, int idResCancel) {
        // Same rule as UpdateActivity.isMustUpdate(). Example: forceUpdate false, installed code 8
        // and minSupport 8 keep cancel visible, since 8 is not below 8.
        if (mModel.isForceUpdate() || PackageUtils.getVersionCode(view.getContext()) < mModel.getMinSupport()) {
            view.findViewById(idResCancel).setVisibility(View.GONE);
        }
    }

    protected abstract int getLayout();
}
