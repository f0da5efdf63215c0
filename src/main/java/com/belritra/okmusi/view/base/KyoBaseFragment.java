/*
 * Base fragment that inflates and injects its layout with xUtils in onCreateView, then in
 * onActivityCreated collects presenters, optionally takes the child fragment manager, registers
 * for EventBus, creates the loading dialog and finally calls initEvent. Of the lifecycle callbacks
 * only detach is passed on to presenters, as onDestroy, while EventBus is unregistered in the
 * fragment's own onDestroy. The remaining helpers start activities with optional transitions, send
 * broadcasts, relay activity messages, build RecyclerView layout managers and dividers, and show
 * or hide the dialog on the UI thread.
 */
package com.belritra.okmusi.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.custom.decoration.RecyclerViewDivider;
import com.belritra.okmusi.dialog.LoadingDialog;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public abstract class KyoBaseFragment<P extends KyoBasePresenter> extends Fragment {

    public static final int VIEW_COMPLETE = 1;
    public static final int VIEW_WIFIFAILUER = 2;
    public static final int VIEW_LOADFAILURE = 3;
    public static final int VIEW_LOADING = 4;
    public static final int VIEW_NO_DATA = 5;
    public static final int TYPE_VERTICAL = 0;
    public static final int TYPE_HORIZONTAL = 1;
    public static final int TYPE_GRID = 2;
    public static final int TYPE_MUTIL_GRID = 3;

    private static final int GRID_SPAN_MUTIL_COUNT = 3;
    private static final int GRID_SPAN_COUNT = 2;

    protected static final int DEFAULT_COLOR = -1;

    protected LoadingDialog dialog;

    /**
     * Filled in onActivityCreated; presenters here are only told onDestroy, from onDetach.
     */
    public List<P> mAllPresenters = new ArrayList<>();

    private void addPresenters() {
        P[] presenters = getPresenters();
        if (presenters != null) {
            for (int i = 0; i < presenters.length; i++) {
                mAllPresenters.add(presenters[i]);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout declared for this class and injects the views in one step,
        // returning the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here rather than in onCreate because it needs the host activity; initEvent
        // comes last so dialog, child manager and event registration are already in place.
        addPresenters();
        if (childFragment()) initChildFragment();
        if (registorEvent()) EventBusManager.register(this);
        initDialog();
        initEvent(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same registorEvent switch as registration, so it must not change during the
        // fragment's life.
        if (registorEvent()) EventBusManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Presenters are destroyed on detach, after the view and the fragment itself are gone.
        for (P presenter : mAllPresenters) {
            if (presenter != null) {
                presenter.onDestroy();
            }
        }
    }

    public boolean backPress() {
        return false;
    }

    protected void jump(Activity context, Class target, int enteranim, int exitanim) {
        Intent intent = new Intent(context, target);
        startActivity(intent);
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        // Needs the fragment to be attached, because the transition is applied to the host
        // activity; both animation ids must be nonzero.
        getActivity().overridePendingTransition(enteranim, exitanim);
    }

    protected void jumpWithArgs(Activity context, Class target, Bundle bundle, int enteranim, int exitanim) {
        // The bundle is passed straight to putExtras here, so it must be non-null.
        Intent intent = new Intent(context, target).putExtras(bundle);
        startActivity(intent);
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        getActivity().overridePendingTransition(enteranim, exitanim);
    }

    public void jumpWithArgs(Intent intent, int enteranim, int exitanim) {
        startActivity(intent);
        if (enteranim == 0 || exitanim == 0) {
            return;
        }
        getActivity().overridePendingTransition(enteranim, exitanim);
    }


    /**
     * Entry point for a host activity; forwards the bundle unchanged to the subclass's
     * onReceiveActivityMessage.
     */
    public void onActivitySendMessage(Activity activity, Bundle bundle) {
        onReceiveActivityMessage(activity, bundle);
    }


    public void receiveMessage(Activity activity, Intent intent) {

    }

    protected void send(Activity activity, String action) {
        // Implicit broadcast carrying only the action, sent through the given activity.
        activity.sendBroadcast(new Intent(action));
    }

    protected abstract P[] getPresenters();

    protected abstract void onReceiveActivityMessage(Activity activity, Bundle bundle);

    /**
     * Same mapping as the activity version: TYPE_GRID gives 2 columns, TYPE_MUTIL_GRID 3, anything
     * else a LinearLayoutManager.
     */
    public RecyclerView.LayoutManager getLayoutManager(int type, Activity activity) {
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
     * Orientation is fixed at 1 for every caller; color is a color resource id, and sizes and
     * margins are passed to the divider builder as given.
     */
    protected void setRecyclerViewDivider(RecyclerView recyclerview, float mSize, float marginLft, float marginRit, int style, int color) {
        RecyclerViewDivider divider = new RecyclerViewDivider
                .Builder(getActivity())
                .setOrientation(1)
                .setStyle(style)
                .setColorRes(color)
                .setSize(mSize)
                .setMarginLeft(marginLft)
                .setMarginRight(marginRit)
                .build();
        recyclerview.addItemDecoration(divider);
    }


    protected abstract void initEvent(Bundle savedInstanceState);

    protected boolean registorEvent() {
        return false;
    }

    protected FragmentManager manager;

    protected boolean childFragment() {
        return false;
    }

    /**
     * Runs only when childFragment() returns true; otherwise manager stays null.
     */
    protected void initChildFragment() {
        manager = getChildFragmentManager();
    }


    public void initDialog() {
        // Created in onActivityCreated, so the dialog is null before that and the show and dismiss
        // helpers must not run earlier.
        dialog = new LoadingDialog(getActivity(), true);
    }

    public void showLoadingDialog() {
        // Posts to the UI thread so it may be called from any thread, as long as the fragment is
        // still attached and getActivity() is not null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.showDialog(true);
                }
            }
        });
    }


    public void dismissDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only if showing, so repeated calls do nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
