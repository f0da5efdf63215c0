/*
 * Dialog that shows the backup folder path and storage use, and asks the LocalFolderUpgrade
 * singleton for a new location. The constructor registers this dialog as that singleton's listener
 * and dismiss removes it, so onResetLocation can refresh the shown path between those two calls.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;

public class SettingPathDialog extends BaseDialog implements View.OnClickListener, LocalFolderUpgrade.UpdateLocationListener {

    private Activity mContext;
    private CustomTextSkinView mTvSize;
    private CustomTextSkinView mTvPath;
    private CustomTextSkinView mTvRename;
    private ProgressBar mPb;

    public SettingPathDialog(Activity context) {
        super(context, R.style.topDialogStyle);
        this.mContext = context;
        LocalFolderUpgrade.Instance().setListener(this);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_path_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Back presses and outside taps close this dialog, and the overridden dismiss still
        // unregisters the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvSize = view.findViewById(R.id.tv_size);
        mTvPath = view.findViewById(R.id.tv_path);
        mTvRename = view.findViewById(R.id.tv_change);
        mPb = view.findViewById(R.id.pb);
        mTvRename.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Reads the backup location and the storage figures each time the dialog is shown. Used space
     * is total minus available. With 64 GB total and 16 GB free, used is 48 GB and the bar shows
     * 75 of 100. Because the division is in float, a total of 0 gives NaN, which the int cast
     * turns into 0.
     */
    public void showDialog() {
        String path = DataBaseManager.Instance(getContext()).getBackUpLocation();
        mTvPath.setText("Path:" + path);

        long total = FileUtils.getSdcardTotalSize();
        long used = total - FileUtils.getSdcardAvailableSize();
        String usedStr = LibraryFileItem.getDataSize(used);
        String totalStr = LibraryFileItem.getDataSize(total);
        mTvSize.setText(usedStr + "\tused \t/ " + totalStr);
        mPb.setMax(100);
        mPb.setProgress((int)((float)used /total * 100));

        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LocalFolderUpgrade.Instance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_change:
                LocalFolderUpgrade.Instance().setlectNewLocation(true);
                break;
        }
    }

    @Override
    public void onResetLocation(String folderPath, boolean moveData) {
        if (moveData) {
            mTvPath.setText("Path:" + folderPath);
        }
    }
}
