/*
 * Shows the "already up to date" page. onCreate reads the arguments, and onCreateView fills the
 * text, wires the close button and optionally shows a toast.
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
 * The "you have the latest version" page, inside an UpdateActivity. Arguments: "model",
 * "toast_msg" and "is_show_toast" (true also shows toast_msg as a toast). The layout from
 * getLayout() holds content (installed version name and the release notes) and cancel (closes
 * the page).
 */
public abstract class LastestDialog extends Fragment {
    protected VersionModel mModel;
    protected String mToastMsg;
    protected boolean mIsShowToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold a model, since onCreateView reads its content
        // without a check.
        mModel = (VersionModel) getArguments().getSerializable("model");
        mToastMsg = getArguments().getString("toast_msg");
        mIsShowToast = getArguments().getBoolean("is_show_toast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text starts with the installed app's version name, not the model's, followed by the
        // model's release notes.
        View view = inflater.inflate(getLayout(), container, false);
        ((TextView) view.findViewById(R.id.content)).setText(PackageUtils.getVersionName(view.getContext()) + "\n" + mModel.getContent());
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });
        // Example: is_show_toast true with an empty toast_msg shows no toast.
        if (mIsShowToast && !TextUtils.isEmpty(mToastMsg)) {
            Toast.makeText(view.getContext(), mToastMsg, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    protected abstract int getLayout();
}
