/*
 * Runs the download screen of an update. onCreate reads the arguments, and onCreateView builds the
 * controls and binds DownLoadService. Once the binding connects, the service starts the download
 * with this fragment as its listener, and progress, finish and error arrive as main-thread
 * DownloadListener calls; finish and error close the host activity. The cancel and background
 * buttons, and backpress(), act on the service and post a bus event before closing. onDestroyView
 * detaches the listener and unbinds, leaving a started download running in the service.
 */
package com.brimevia.lib.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brimevia.lib.R;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.event.EventCode;
import com.brimevia.lib.net.DownLoadService;

import java.io.File;

/**
 * The download page, inside an UpdateActivity: binds DownLoadService, starts the download of
 * "url" and shows its progress. Arguments: "download_title", "url", "notification_icon",
 * "must_update" (no cancel, no background, back does nothing) and "is_show_background_download".
 * The layout from getLayout() holds tv_title, progress_bar (ProgressBar), tv_progress, cancel and
 * background. Cancelling posts NOTIFY_CANCEL_UPDATE (20023), going to the background
 * NOTIFY_BACKGROUND_UPDATE (20024); both close the screen.
 */
public abstract class DownLoadDialog extends Fragment implements DownLoadService.DownloadListener {
    protected String mDownloadTitle;
    protected String mUrl;
    protected int mNotificationIcon;
    protected boolean mMustUpdate;
    protected boolean mIsShowBackgroundDownload;
    /**
     * The activity that the progress notification opens.
     */
    protected Class mClzAct;
    /**
     * Set to null in onDestroyView, so onProgress can ignore calls that come after the view is
     * gone.
     */
    protected ProgressBar mProgressBar;
    protected TextView mTvProgress;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or onDestroyView. The
     * buttons and backpress() check it because a click can come before the binding connects.
     */
    private DownLoadService mService;
    private ServiceConnection mConnection;

    public void setmClzAct(Class clzAct) {
        mClzAct = clzAct;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null: the page has to be created with its Bundle. A missing
        // notification_icon gives 0, which makes the service use the app icon.
        Bundle args = getArguments();
        mDownloadTitle = args.getString("download_title");
        mUrl = args.getString("url");
        mNotificationIcon = args.getInt("notification_icon");
        mMustUpdate = args.getBoolean("must_update");
        mIsShowBackgroundDownload = args.getBoolean("is_show_background_download");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mDownloadTitle);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mProgressBar.setMax(100);
        mTvProgress = view.findViewById(R.id.tv_progress);
        // Shows 0% right away, before the service sends its first progress.
        onProgress(0);
        View cancel = view.findViewById(R.id.cancel);
        View background = view.findViewById(R.id.background);
        cancel.setVisibility(mMustUpdate ? View.GONE : View.VISIBLE);
        // Example: must_update false with is_show_background_download true shows both buttons;
        // must_update true hides both.
        background.setVisibility(mMustUpdate || !mIsShowBackgroundDownload ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBackground();
            }
        });
        // The download starts only when this binding connects.
        bindDownloadService(requireContext());
        return view;
    }

    private void bindDownloadService(Context context) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = ((DownLoadService.DownLoadBinder) binder).getService();
                // The screen shows progress now, so any background notification from an earlier
                // download is removed.
                mService.setBackground(false);
                // If a download is already running, this only attaches this page to it and shows
                // its current progress.
                mService.download(mUrl, mDownloadTitle, mNotificationIcon, notificationIntent(), DownLoadDialog.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if needed. It keeps living after unbind because
        // download() also starts it.
        context.bindService(new Intent(context, DownLoadService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reopens mClzAct with this update's extras; its update button then takes over the running
     * download.
     */
    private Intent notificationIntent() {
        // Null means the progress notification opens nothing when tapped.
        if (mClzAct == null || !(getActivity() instanceof UpdateActivity)) return null;
        UpdateActivity activity = (UpdateActivity) getActivity();
        Intent intent = new Intent(activity, mClzAct);
        // Reuses the host's model so the reopened UpdateActivity shows the same update; with no
        // last_version extra it opens the update prompt.
        intent.putExtra("model", activity.mModel);
        intent.putExtra("notification_icon", mNotificationIcon);
        intent.putExtra("is_show_background_download", mIsShowBackgroundDownload);
        return intent;
    }

    @Override
    public void onProgress(int progress) {
        if (mProgressBar == null) return;
        mProgressBar.setProgress(progress);
        mTvProgress.setText(progress + "%");
    }

    /**
     * The service has opened the installer; this screen is done.
     */
    @Override
    public void onFinish(File file) {
        if (getActivity() != null) getActivity().finish();
    }

    @Override
    public void onError(Exception e) {
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), R.string.error_please_check_network, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    private void cancelDownload() {
        // With the binding not yet connected, only the event is sent and the screen closes.
        if (mService != null) mService.cancel();
        EventBusManager.sendEvent(new EventBase<>(EventCode.DownLoad.NOTIFY_CANCEL_UPDATE));
        if (getActivity() != null) getActivity().finish();
    }

    private void toBackground() {
        // In background mode the service shows the progress notification at once if a download is
        // running.
        if (mService != null) mService.setBackground(true);
        EventBusManager.sendEvent(new EventBase<>(EventCode.DownLoad.NOTIFY_BACKGROUND_UPDATE));
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * Back while downloading: the download goes on in the background when that is offered, else
     * it is cancelled. A forced update ignores back.
     */
    public void backpress() {
        // Nothing happens while no download runs, e.g. before the service connects.
        if (mMustUpdate || mService == null || !mService.isDownloading()) return;
        if (mIsShowBackgroundDownload) {
            toBackground();
        } else {
            cancelDownload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressBar = null;
        // Another page may have taken the listener over through download(), so only this page's
        // own listener is cleared.
        if (mService != null && mService.getListener() == this) mService.setListener(null);
        if (mConnection != null) {
            // Unbinding does not stop a running download, since the service was also started.
            requireContext().unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
    }

    protected abstract int getLayout();
}
