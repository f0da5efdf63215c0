/*
 * Distinct request codes, 121 to 125, passed to the share builder as activity-result codes.
 */
package com.belritra.okmusi.utils.share;

public class ShareCode {
    public static final int REQUEST_SHARE_FILE_CODE = 121;
    public static final int REQUEST_SHARE_TEXT_CODE = 122;
    public static final int REQUEST_SHARE_MUSIC = 123;
    public static final int REQUEST_SHARE_WEB_CONTENT = 124;
    public static final int REQUEST_SHARE_ACTIVITY = 125;
}
