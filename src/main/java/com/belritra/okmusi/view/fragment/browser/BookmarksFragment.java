/*
 * Lists saved browser entries of type 1 from DataBaseManager in a RecyclerView, and switches to a
 * no-data view when the list is empty. Entries are read on an AsyncTask and copied into mList, the
 * list the adapter renders, so every change is an in-place edit of mList followed by
 * notifyAdapter. The fragment registers as a BrowserListener in initEvent and unregisters in
 * onDestroy. Tapping a row opens its URL and closes the host activity.
 */
package com.belritra.okmusi.view.fragment.browser;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LoadingView;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.base.KyoBaseFragment;
import com.belritra.okmusi.view.fragment.browser.adapter.BookmarksAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.include_list)
public class BookmarksFragment extends KyoBaseFragment implements DataBaseManager.BrowserListener {
    @ViewInject(R.id.recycler_view)
    public RecyclerView rv;
    @ViewInject(R.id.loading_view)
    public LoadingView mLoadingView;
    private BookmarksAdapter mAdapter;
    /**
     * Raw list holding BrowserItem objects; it is the adapter's backing list, so it must be
     * changed in place, since a new list would leave the adapter showing the old one.
     */
    private List mList;
    private static BookmarksFragment instance;

    /**
     * Lazily creates one shared fragment; every later call returns that same object, so its list
     * and listener registration carry across callers.
     */
    public static BookmarksFragment getInstance() {
        if (instance == null) {
            synchronized (BookmarksFragment.class) {
                if (instance == null) {
                    instance = new BookmarksFragment();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onReceiveActivityMessage(Activity mActivity, Bundle data) {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Paired with removeBrowserListener in onDestroy, so the manager stops calling back once
        // the fragment is gone.
        DataBaseManager.Instance(getActivity()).addBrowserListener(this);
        mList = new ArrayList();
        mAdapter = new BookmarksAdapter(getActivity(), mList);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete) {
                    BrowserItem item = (BrowserItem) mList.get(position);
                    // mList is not changed here; rows leave it only in onRemoveBrowserItem or
                    // removeAllBrowserBookRemarks.
                    DataBaseManager.Instance(getActivity()).removeFromBrowser(item.getId(), 1, item.getSourceUrl());
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BrowserItem item = (BrowserItem) mList.get(position);
                IntentHelper.toDiscover(getActivity(), item.getSourceUrl());
                getActivity().finish();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(mAdapter);
        setRecyclerViewDivider(rv, 20, 0, 0, 2, R.color.color_0affffff);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataBaseManager.Instance(getActivity()).removeBrowserListener(this);
    }

    @Override
    public void onAddBrowserItem(BrowserItem item) {

    }

    public void initData() {
        new AsyncTask<Void, Integer, List<BrowserItem>>() {
            @Override
            protected List<BrowserItem> doInBackground(Void... voids) {
                // mList is the adapter's own list, so it is only refilled on the main thread
                // right before the refresh.
                List<BrowserItem> list = DataBaseManager.Instance(getActivity()).getAllBrowserItems(1);
                return list;
            }

            @Override
            protected void onPostExecute(List<BrowserItem> list) {
                super.onPostExecute(list);
                mList.clear();
                mList.addAll(list);
                notifyAdapter();
            }
        }.execute();
    }

    private void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
        // An empty list hides the RecyclerView and shows LoadingView with the no-data image and
        // first tip, with the second tip blanked; any entry reverses both visibilities.
        if (mList.size() == 0) {
            rv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNoData();
            mLoadingView.showNoDataBg(R.drawable.hint_no_data);
            mLoadingView.showFirstTip(getResources().getString(R.string.no_data_yet));
            mLoadingView.showSecondTip("");
        } else {
            rv.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemoveBrowserItem(int id, int type, String url) {
        removeBrowserBookRemarks(id);
    }

    @Override
    public void onRemoveAllBrowserItem(int type) {

    }

    private void removeBrowserBookRemarks(int id) {
        // Removes only the first entry with a matching id, then stops; with no match the list is
        // unchanged but the views still refresh, so an empty list still shows the no-data state.
        for (int i = 0; i < mList.size(); i++) {
            BrowserItem item = (BrowserItem) mList.get(i);
            if (item.getId() == id) {
                mList.remove(i);
                break;
            }
        }
        notifyAdapter();
    }

    public void removeAllBrowserBookRemarks() {
        // The database is cleared for type 1, the same type initData loads, and the local list is
        // emptied directly, since onRemoveAllBrowserItem does nothing.
        DataBaseManager.Instance(getActivity()).clearBrowser(1);
        mList.clear();
        notifyAdapter();
    }

    /**
     * Returns the live backing list, not a copy; edits made through it show only after the adapter
     * is next notified.
     */
    public List getList() {
        return mList;
    }
}
