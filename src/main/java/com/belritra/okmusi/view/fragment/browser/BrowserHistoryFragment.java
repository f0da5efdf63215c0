/*
 * Shows browser history entries of type 2 as one flat list in which three group headers
 * (BrowserItems2) are each followed by their BrowserItem rows. Two headers are dated by
 * DateTimeUtils.beforeDate(0) and beforeDate(1), and an earlier group holds entries at least two
 * days old. initData loads from DataBaseManager on the calling thread, builds that list with
 * getBrowserHistory3 and redraws. Tapping a header flips its expand flag and retypes its rows, and
 * tapping a row opens its URL and finishes the host activity. Removal callbacks and
 * removeAllBrowserHistory shrink mList in place, because the adapter renders that same list.
 */
package com.belritra.okmusi.view.fragment.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.BrowserItems;
import com.belritra.okmusi.entity.BrowserItems2;
import com.belritra.okmusi.router.IntentHelper;
import com.belritra.okmusi.view.base.KyoBaseFragment;
import com.belritra.okmusi.view.fragment.browser.adapter.BrowserHistoryAdapter2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brimevia.lib.log.L;
import com.brimevia.lib.presenter.base.KyoBasePresenter;
import com.brimevia.lib.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.include_list)
public class BrowserHistoryFragment extends KyoBaseFragment implements DataBaseManager.BrowserListener {
    @ViewInject(R.id.recycler_view)
    public RecyclerView rv;
    /**
     * Mixed list of headers and rows handed to the adapter; it is edited in place so the adapter
     * keeps rendering it.
     */
    private List<BaseMultiEntity> mList;
    private BrowserHistoryAdapter2 mAdapter;
    private static BrowserHistoryFragment instance;

    /**
     * Lazily creates one shared fragment; every later call returns that same object.
     */
    public static BrowserHistoryFragment getInstance() {
        if (instance == null) {
            synchronized (BrowserHistoryFragment.class) {
                if (instance == null) {
                    instance = new BrowserHistoryFragment();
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
        DataBaseManager.Instance(getActivity()).addBrowserListener(this);
        mList = new ArrayList();
        mAdapter = new BrowserHistoryAdapter2(getActivity(), mList);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete) {
                    BrowserItem item = (BrowserItem) adapter.getData().get(position);
                    // mList is left as it is here; a row leaves it in onRemoveBrowserItem or
                    // removeAllBrowserHistory.
                    DataBaseManager.Instance(getActivity()).removeFromBrowser(item.getId(), 2, item.getSourceUrl());

                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows and headers share positions in one list, so the runtime type decides
                // whether the tap navigates or toggles a group.
                if (mList.get(position) instanceof BrowserItem) {
                    BrowserItem item = (BrowserItem) adapter.getData().get(position);
                    IntentHelper.toDiscover(getActivity(), item.getSourceUrl());
                    getActivity().finish();
                } else if (mList.get(position) instanceof BrowserItems2) {
                    BrowserItems2 items = (BrowserItems2) adapter.getData().get(position);
                    // Example: tapping an expanded header sets its flag to false and gives each of
                    // its rows item type 3; tapping it again restores type 2.
                    setExpand(!items.isExpand(), items);
                    notifyAdapter();
                }
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(mAdapter);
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
        mList.clear();
        // start and end measure how long loading and grouping take; the elapsed milliseconds are
        // logged under the tag diff.
        long start = System.currentTimeMillis();
        List<BrowserItem> list = DataBaseManager.Instance(getActivity()).getAllBrowserItems(2);
        List<BaseMultiEntity> mList2 = getBrowserHistory3(list);
        mList.addAll(mList2);
        long end = System.currentTimeMillis();
        L.e("diff", "" + (end - start));
        notifyAdapter();
    }

    private void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds seven nested groups, each a BrowserItems with its entries as sub-items. Indices 0 to
     * 4 are dated by DateTimeUtils.beforeDate(i), index 5 takes entries more than 5 and at most 30
     * days old, and index 6 takes those more than 30 days old. start is read once, so every age
     * test uses the same instant.
     */
    private List<MultiItemEntity> getBrowserHistory(List<BrowserItem> list) {
        long start = System.currentTimeMillis();
        List<MultiItemEntity> history = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BrowserItems items = new BrowserItems();
            String title = null;
            if (i == 5) {
                title = getResources().getString(R.string.five_days_ago);
            } else if (i == 6) {
                title = getResources().getString(R.string.one_month_ago);
            } else {
                title = DateTimeUtils.beforeDate(i);
                items.setDate(DateTimeUtils.beforeDateTime(i));
            }

            items.setTitle(title);

            for (BrowserItem item : list) {
                long diffDays = DateTimeUtils.dayDiff(start, item.getDate(),
                        "yyyy-MM-dd hh:mm:ss");
                if (items.getTitle().equals(getResources().getString(R.string.five_days_ago))) {
                    if (diffDays > 5l && diffDays <= 30l) {
                        items.addSubItem(item);
                    }
                } else if (items.getTitle().equals(getResources().getString(R.string.one_month_ago))) {
                    if (diffDays > 30l) {
                        items.addSubItem(item);
                    }
                } else {
                    String date2 = DateTimeUtils.getStrTime(item.getDate() + "", "MM/dd/yyyy");
                    if (date2.equals(items.getTitle())) {
                        items.addSubItem(item);
                    }
                }

            }
            history.add(items);
        }
        return history;
    }

    /**
     * Same idea with three nested groups: two dated by beforeDate(0) and beforeDate(1), and an
     * earlier group taking entries whose day difference is 2 or more.
     */
    private List<MultiItemEntity> getBrowserHistory2(List<BrowserItem> list) {
        long start = System.currentTimeMillis();
        List<MultiItemEntity> history = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BrowserItems items = new BrowserItems();
            String title = null;
            if (i == 2) {
                title = getResources().getString(R.string.earlier);
            } else {
                title = DateTimeUtils.beforeDate(i);
                items.setDate(DateTimeUtils.beforeDateTime(i));
            }
            items.setTitle(title);

            for (BrowserItem item : list) {
                long diffDays = DateTimeUtils.dayDiff(start, item.getDate(),
                        "yyyy-MM-dd hh:mm:ss");
                if (items.getTitle().equals(getResources().getString(R.string.earlier))) {
                    if (diffDays >= 2l) {
                        items.addSubItem(item);
                    }
                } else {
                    // A dated group matches when the entry date, turned to text and formatted as
                    // MM/dd/yyyy, equals the header title, so the title has to use that same
                    // format.
                    String date2 = DateTimeUtils.getStrTime(item.getDate() + "", "MM/dd/yyyy");
                    if (date2.equals(items.getTitle())) {
                        items.addSubItem(item);
                    }
                }

            }
            history.add(items);
        }
        return history;
    }

    /**
     * Flattens the same three groups into one list: each header is added first, then every
     * matching entry right after it, giving header, rows, header, rows, header, rows. A header
     * that gets at least one entry is marked expanded, and an empty header keeps its initial flag.
     * start is read once, so all age tests in one build use the same instant.
     */
    private List<BaseMultiEntity> getBrowserHistory3(List<BrowserItem> list) {
        long start = System.currentTimeMillis();
        List<BaseMultiEntity> history = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BrowserItems2 items = new BrowserItems2();
            String title = null;
            if (i == 2) {
                title = getResources().getString(R.string.earlier);
            } else {
                title = DateTimeUtils.beforeDate(i);
                items.setDate(DateTimeUtils.beforeDateTime(i));
            }
            items.setTitle(title);

            history.add(items);
            for (BrowserItem item : list) {
                long diffDays = DateTimeUtils.dayDiff(start, item.getDate(),
                        "yyyy-MM-dd hh:mm:ss");
                // 2: expanded item, 3: collapsed item
                item.setItemType(2);
                // Each group pass visits every entry and resets its type to 2, so after building,
                // all rows start out expanded.
                if (items.getTitle().equals(getResources().getString(R.string.earlier))) {
                    if (diffDays >= 2l) {
                        history.add(item);
                        if (!items.isExpand()) {
                            items.setExpand(true);
                        }
                    }
                } else {
                    String date2 = DateTimeUtils.getStrTime(item.getDate() + "", "MM/dd/yyyy");
                    if (date2.equals(items.getTitle())) {
                        history.add(item);
                        if (!items.isExpand()) {
                            items.setExpand(true);
                        }
                    }
                }

            }
        }
        return history;
    }

    private void setExpand(boolean isExpand, BrowserItems2 items2) {
        // Finds a header's rows by rerunning the grouping tests over mList rather than by
        // position, so a row changes exactly when it matches items2's rule at this instant.
        long start = System.currentTimeMillis();
        items2.setExpand(isExpand);
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity entity = mList.get(i);
            if(entity instanceof BrowserItem){
                BrowserItem item = (BrowserItem) entity;
                long diffDays = DateTimeUtils.dayDiff(start, item.getDate(),
                        "yyyy-MM-dd hh:mm:ss");
                if (items2.getTitle().equals(getResources().getString(R.string.earlier))) {
                    if (diffDays >= 2l) {
                        item.setExpand(isExpand);
                        // The adapter reads the item type after notifyAdapter, and the row's
                        // expand flag is kept in step with it.
                        if(!isExpand) {
                            item.setItemType(3);
                        }else{
                            item.setItemType(2);
                        }
                    }
                } else {
                    String date2 = DateTimeUtils.getStrTime(item.getDate() + "", "MM/dd/yyyy");
                    if (date2.equals(items2.getTitle())) {
                        item.setExpand(isExpand);
                        if(!isExpand) {
                            item.setItemType(3);
                        }else{
                            item.setItemType(2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRemoveBrowserItem(int id, int type, String url) {
        removeBrowserHistory(id, mList);
    }

    @Override
    public void onRemoveAllBrowserItem(int type) {

    }

    private void removeBrowserHistory(int id, List list) {
        for (int i = 0; i < list.size(); i++) {
            MultiItemEntity entity = (MultiItemEntity) list.get(i);
            // Only entries with item type 2 are cast and compared by id; the first match is
            // removed and the scan stops. Example: [header, row 7, row 9, header] with id 9 leaves
            // [header, row 7, header].
            if (entity.getItemType() == 2) {
                BrowserItem item = (BrowserItem) entity;
                if (item.getId() == id) {
                    list.remove(item);
                    break;
                }
            }
        }
        notifyAdapter();
    }

    private void removeBrowserHistoryItems() {
        boolean isSelected = false;
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity entity = mList.get(i);
            if (entity instanceof BrowserItem) {
                BrowserItem item = (BrowserItem) entity;
                mList.remove(item);
                // After a removal at i, the next entry shifts into index i, so i-- makes the loop
                // read it. Example: [H0, a, b, H1] leaves [H0, H1], and both headers get their
                // expand flag set to false.
                i--;
            } else {
                entity.setExpand(isSelected);
            }
        }
    }

    /**
     * Returns true as soon as any BrowserItem row is found; a list holding only headers counts as
     * empty.
     */
    public boolean hasHistoryItem() {
        boolean isSelected = false;
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity entity = mList.get(i);
            if (entity instanceof BrowserItem) {
               isSelected = true;
               break;
            }
        }
        return isSelected;
    }

    public void removeAllBrowserHistory() {
        // Clears type 2 in the database, then strips the rows locally, since
        // onRemoveAllBrowserItem does nothing; the headers remain, collapsed.
        DataBaseManager.Instance(getActivity()).clearBrowser(2);
        removeBrowserHistoryItems();
        notifyAdapter();
    }

    /**
     * Returns the live mixed list of headers and rows, not a copy.
     */
    public List getList() {
        return mList;
    }
}
