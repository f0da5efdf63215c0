/*
 * Callback contract for one download's lifecycle, keyed by an int id. It reports conversion
 * progress, byte counts with speed, the start with part size and range support, cancel, HTTP or
 * general failure, success, waiting, pause and resume states, and a remote web server response.
 */
package com.belritra.linkutil.callback;

public interface OnDownloadListener {
       public void onConvertProgress(int cid, int percent, int failed);
       void onDownloading(long downloadBytes, long totalBytes, int cid, long speed);
       public void onMp3ConvertProgress(int cid , int cpos);
       public void onDownloadCancel(int cid);
       public void onDownloadHttpFailed(int cid , final int errorcode);
       public void onDownloadFailed(int cid, final int errorcode);
       public void onDownloadSuccess(int eid);
       public void onDownloadBegin(int eid , long partsize, boolean isSupportRanges);
       public void onWating(int pid);
       public void onPause(int pid);
       public void onGoon(int pid);
       void onRequestFromRemoteWwebServerResponse(final int resultcode, final int requestcode, String hintstring);
}
