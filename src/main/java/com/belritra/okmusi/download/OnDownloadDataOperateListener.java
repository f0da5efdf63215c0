/*
 * Callback contract for changes to the stored download list: single add, update and delete by
 * request code, batch add and delete, and a completed move.
 */
package com.belritra.okmusi.download;

import com.belritra.okmusi.entity.LibraryFileItem;

import java.util.List;

public interface OnDownloadDataOperateListener {

    void onDownloadAdd(LibraryFileItem downloadData);

    void onDownloadUpdate(LibraryFileItem data);

    void onDownloadDelete(int requestCode);

    void onBatchDownload(List<LibraryFileItem> data);

    void onBatchDownloadDelete(List<LibraryFileItem> data);

    void onMoveSuccess(LibraryFileItem data);
}
