/*
 * Lets the user choose library entries and move them into private files. Entries are read from the
 * database once, filtered by location, and shown by an adapter that keeps the selected positions.
 * Pressing add stages the selected items and removes their rows from the adapter. A background
 * thread then copies each item into private files and deletes it from the library. Back on the UI
 * thread the staging list and selection are cleared and the counts refreshed. The screen opens
 * with checkboxes already shown.
 */
package com.belritra.okmusi.view.privatefile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.custom.title.PrivateBatchSelectTitleView;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.view.base.BaseLinkActivity;
import com.belritra.okmusi.view.privatefile.adapter.PrivateLibrarySelectAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.utils.DoubleClickUtils;
import com.brimevia.lib.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PrivateLibrarySelectActivity extends BaseLinkActivity {

    private PrivateBatchSelectTitleView batchSelectTitle;
    private RecyclerView rvPrivateLibSelect;
    private TextView tvAddToPrivate;

    /**
     * Rows for the adapter, filled by initDBDate. Every entry is a LibraryFileItem even though the
     * list is typed as BaseMultiEntity; addPrivateFiles casts them back.
     */
    private List<BaseMultiEntity> libraryDownloaded = new ArrayList<>();
    private PrivateLibrarySelectAdapter privateLibrarySelectAdapter;
    /**
     * Items staged by the latest add press. The UI thread fills it, the worker thread reads it,
     * and the UI thread clears it once the worker is done.
     */
    private List<LibraryFileItem> addPrivateList = new ArrayList<>();

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        initView();
        // Data has to be loaded before initAdapter hands libraryDownloaded to the adapter, and
        // initSelectUI needs that adapter to exist.
        initDBDate();
        initAdapter();
        // 初始为可编辑模式
        initSelectUI();
        initListener();

    }

    private void initView() {
        batchSelectTitle = findViewById(R.id.batch_select_title);
        rvPrivateLibSelect = findViewById(R.id.rv_private_lib_select);
        tvAddToPrivate = findViewById(R.id.tv_add_to_private);

        // The title bar is adjusted through StatusBarUtils only when showImmersion is true.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, batchSelectTitle.getTitleBar());
        }
    }

    private void initDBDate() {
        // Cleared first so that a repeat call does not list rows twice.
        libraryDownloaded.clear();
        DataBaseManager dataBaseManager = DataBaseManager.Instance(this);
        ArrayList<DataBaseManager.LibraryItem> allLibraryItems = dataBaseManager.getAllLibraryItems(4, false);
        for (int i = 0; i<allLibraryItems.size(); i++) {
            DataBaseManager.LibraryItem libraryItem = allLibraryItems.get(i);
            // Only entries whose mLocation is 1, 2 or 5 are listed; any other value is skipped.
            if (libraryItem.mLocation == 1 || libraryItem.mLocation == 2||libraryItem.mLocation == 5) {
                libraryDownloaded.add(new LibraryFileItem(allLibraryItems.get(i)));
            }
        }
    }

    private void initAdapter() {
        privateLibrarySelectAdapter = new PrivateLibrarySelectAdapter(R.layout.adapter_privatelibrary_select, libraryDownloaded);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvPrivateLibSelect.setLayoutManager(layoutManager);

        rvPrivateLibSelect.setAdapter(privateLibrarySelectAdapter);
        privateLibrarySelectAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press shows the checkboxes and passes the pressed position to
                // addAndDelete. notifyDataSetChanged redraws every row, because every checkbox
                // changes visibility, while a plain click below redraws only its own row.
                privateLibrarySelectAdapter.setCheckboxVisible(true);
                privateLibrarySelectAdapter.addAndDelete(position);
                privateLibrarySelectAdapter.notifyDataSetChanged();
                updateBatchUI();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        privateLibrarySelectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                privateLibrarySelectAdapter.addAndDelete(position);
                privateLibrarySelectAdapter.notifyItemChanged(position);

                updateBatchUI();
            }
        });
    }

    private void updateBatchUI() {
        // The count comes from the adapter's selected positions, and only sizes above 1 get the
        // plural. For example, 3 gives "3 items", while 1 gives "1 item" and 0 gives "0 item".
        int size = privateLibrarySelectAdapter.getSelectedMusicPositions().size();
        String numText = size > 1 ? size + " items" : size + " item";
        batchSelectTitle.setSelectNumText(numText);
        // The flag is true only when something is selected, matching the primary color; with
        // nothing selected the grey color goes with false.
        batchSelectTitle.setDeleteColor(size == 0 ? getResources().getColor(R.color.color_c5c5c5) : getResources().getColor(R.color.colorPrimary), size > 0);
        // With nothing selected, the add button is disabled and grey and setAllSelect gets false.
        // Any selection, even a single row, enables the button and passes true.
        if (size == 0) {
            batchSelectTitle.setAllSelect(false);
            tvAddToPrivate.setEnabled(false);
            tvAddToPrivate.setBackgroundResource(R.color.color_9c9c9b);
        }else{
            batchSelectTitle.setAllSelect(true);
            tvAddToPrivate.setEnabled(true);
            tvAddToPrivate.setBackgroundResource(R.color.colorPrimary);
        }
    }

    private void initSelectUI() {
        // The list starts in selection mode, so rows can be toggled with a plain click without a
        // long press first.
        privateLibrarySelectAdapter.setCheckboxVisible(true);
        privateLibrarySelectAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        batchSelectTitle.setTitleListener(new CustomTitleSkinView.TitleListener() {
            @Override
            public void onTitleLeft() {
                // The left title action hides the checkboxes and drops the whole selection.
                privateLibrarySelectAdapter.setCheckboxVisible(false);
                privateLibrarySelectAdapter.clearSelection();
            }

            @Override
            public void onTitleRight(int editMode) {
                switch (editMode) {
                    case 50: // select all
                        privateLibrarySelectAdapter.setCheckboxVisible(true);
                        privateLibrarySelectAdapter.selectAll();
                        updateBatchUI();
                        break;
                    case 60: // cancel all
                        privateLibrarySelectAdapter.setCheckboxVisible(true);
                        privateLibrarySelectAdapter.clearSelection();
                        updateBatchUI();
                        break;
                    case 40: // finish
                        finish();
                        break;
                }
            }
        });
        tvAddToPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press that comes too soon after the previous one is dropped, so one selection
                // is not submitted twice.
                if (DoubleClickUtils.isFastClick_800()) {
                    return;
                }
                // Selected items move into addPrivateList and out of the adapter before any
                // database work starts, so their rows vanish at once.
                addPrivateFiles(privateLibrarySelectAdapter.getSelectedMusicPositions(), libraryDownloaded);
                // With an empty selection, addPrivateFiles returns early, and neither the dialog
                // nor the thread starts.
                if (addPrivateList.size() > 0) {
                    showLoadingDialog();

                    // Looked up on the UI thread and captured by the worker thread.
                    DataBaseManager dataBaseManager = DataBaseManager.Instance(PrivateLibrarySelectActivity.this);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // For each staged item, the full record is read by id and written to
                            // private files before its library row is removed, so the copy is
                            // taken while the row still exists.
                            for (int i = 0; i < addPrivateList.size(); i++) {
                                LibraryFileItem item = addPrivateList.get(i);
                                DataBaseManager.LibraryItem libraryItem = dataBaseManager.getAllParametersLibraryItem(item.getId());
                                dataBaseManager.addToPrivateFiles(libraryItem);
                                dataBaseManager.removeFromLibrary(item.getId(), true);
                            }
                            // Clearing the staging list and updating the views both have to happen
                            // on the main thread, after every item has been processed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addPrivateList.clear();
                                    // Checkboxes stay visible, so the screen remains ready for
                                    // another batch.
                                    privateLibrarySelectAdapter.setCheckboxVisible(true);
                                    privateLibrarySelectAdapter.clearSelection();
                                    updateBatchUI();
                                    dimissDialog();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Positions are copied into a list and sorted in descending order before removal, so each
     * remove leaves the lower, still-pending indexes in place. For example, with {1, 3} selected,
     * removing 3 first keeps item 1 at index 1; ascending order would remove 1 first and shift the
     * old index 3 down to 2.
     */
    private void addPrivateFiles(Set<Integer> selectedMusicPositions, List<BaseMultiEntity> libraryItems) {
        if (selectedMusicPositions == null || selectedMusicPositions.isEmpty()) return;
        List<Integer> positionsList = new ArrayList<>(selectedMusicPositions);
        Collections.sort(positionsList, Collections.reverseOrder());
        for (int position : positionsList) {
            // Positions outside the current list size are skipped rather than read.
            if (position >= 0 && position < libraryItems.size()) {
                // The cast holds because initDBDate only adds LibraryFileItem objects.
                LibraryFileItem item = (LibraryFileItem) libraryItems.get(position);
                addPrivateList.add(item);
                privateLibrarySelectAdapter.remove(position);
            }
        }
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_private_library_select;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }
}
