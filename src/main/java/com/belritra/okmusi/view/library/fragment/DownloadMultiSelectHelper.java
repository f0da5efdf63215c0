/*
 * Keeps one shared selection state for a download list that has two sections, items still
 * downloading and items already downloaded. Each section has its own set of selected row
 * positions, and a checkbox-visibility flag is stored beside them. Callers toggle one position,
 * clear both sets, or select every position in both sections. The getters hand back the live sets,
 * so any change a caller makes through them changes the shared state.
 */
package com.belritra.okmusi.view.library.fragment;

import java.util.HashSet;
import java.util.Set;

public class DownloadMultiSelectHelper {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static DownloadMultiSelectHelper sInstance;

    /**
     * Holds row positions within the downloading section, not item ids.
     */
    private Set<Integer> selectedDownloadingItems;
    private Set<Integer> selectedDownloadedItems;
    private boolean isCheckboxVisible;

    private DownloadMultiSelectHelper() {
        selectedDownloadingItems = new HashSet<>();
        selectedDownloadedItems = new HashSet<>();

        isCheckboxVisible = false;
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both passed the outer test from each creating an instance.
     */
    public static DownloadMultiSelectHelper getInstance() {
        if (sInstance == null) {
            synchronized (DownloadMultiSelectHelper.class) {
                if (sInstance == null) {
                    sInstance = new DownloadMultiSelectHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the field itself, so callers read and change the same set.
     */
    public Set<Integer> getSelectedDownloadingItems() {
        return selectedDownloadingItems;
    }

    public Set<Integer> getSelectedDownloadedItems() {
        return selectedDownloadedItems;
    }

    public void setCheckboxVisible(boolean visible) {
        isCheckboxVisible = visible;
    }

    public boolean isCheckboxVisible() {
        return isCheckboxVisible;
    }

    /**
     * Only the set named by isDownloading changes; for example, toggling position 3 twice in the
     * downloading section leaves it unselected and the downloaded set untouched.
     */
    public void toggleSelection(int position, boolean isDownloading) {
        if (isDownloading) {
            if (selectedDownloadingItems.contains(position)) {
                selectedDownloadingItems.remove(position);
            } else {
                selectedDownloadingItems.add(position);
            }
        } else {
            if (selectedDownloadedItems.contains(position)) {
                selectedDownloadedItems.remove(position);
            } else {
                selectedDownloadedItems.add(position);
            }
        }
    }

    public void clearAllSelections() {
        selectedDownloadingItems.clear();
        selectedDownloadedItems.clear();

    }

    /**
     * The early return compares only sizes, so if both sets already hold as many entries as the
     * given counts nothing is rebuilt; otherwise, for example, (3, 0) gives {0, 1, 2} and an empty
     * set, and zero or negative counts give empty sets.
     */
    public void selectAllItems(int downloadingSize, int downloadedSize) {
        boolean allSelected = selectedDownloadingItems.size() == downloadingSize && selectedDownloadedItems.size() == downloadedSize;

        if (allSelected) {
            return;
        }

        selectedDownloadingItems.clear();
        selectedDownloadedItems.clear();

        for (int i = 0; i < downloadingSize; i++) {
            selectedDownloadingItems.add(i);
        }
        for (int i = 0; i < downloadedSize; i++) {
            selectedDownloadedItems.add(i);
        }


    }


}
