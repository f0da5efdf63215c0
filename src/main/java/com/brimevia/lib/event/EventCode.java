/*
 * Holds integer event codes, grouped into static nested classes by app area, so a caller names a
 * code as EventCode.Group.NAME. The classes hold only constants and no behavior. Each area has its
 * own numeric band, and no two constants across all groups share a value, so an int alone tells
 * which event it is.
 */
package com.brimevia.lib.event;

public class EventCode {
    /**
     * Video player codes use the 8000 band, starting at 8001.
     */
    public static class VideoPlayer {
        public static final int SEEK_TO = 8001;
        public static final int CLOSE_VIDEO = 8002;
    }

    public static class Sites {
        public static final int NEW_SITE_NOTIFY = 7001;
    }

    public static class Search {
        public static final int SEARCH_KEYWORD = 6001;
        public static final int SEARCH_INS_LOGIN_SUCCESS = 6002;
        public static final int SEARCH_LOGIN_SUCCESS = 6003;
        public static final int ITEM_DOWNLOAD_LOGIN_SUCCESS = 6004;
    }

    public static class Login {
        public static final int LOGIN_SUCCESS = 5001; //登录成功
        public static final int LOGOUT = 5002;        //登出
    }

    /**
     * Play status, payment, browser and purchase codes all share the 10001–10021 band,
     * interleaved. Payment takes 10001–10002, play status 10003–10008, browser 10013–10017 and
     * purchase 10018–10021. A new code anywhere in this band must avoid every one of these values.
     */
    public static class PlayStatus {
        public static final int UPDATE_PLAY_STATUS = 10003;
        public static final int LAST_PLAY_DELETE = 10004;
        public static final int UPDATE_LIBRARY_DATA = 10005;
        public static final int UPDATE_PLAYLIST_CACHE = 10006;
        public static final int MERGE_PLAYLIST_MUSIC = 10007;
        public static final int PLAY_FILE = 10008; //播放文件
    }

    public static class WXEntity {
        public static final int PAY_SUCCESS = 10001;
        public static final int PAY_FAUILURE=10002;
    }

    public static class PurchaseKey {
        /**
         * This REFRESH_ME is 10018, not 40003 like Me.REFRESH_ME, so the two are separate events
         * despite having the same name.
         */
        public static final int REFRESH_ME = 10018;
        public static final int TO_USER = 10019;
        public static final int PADDLE_SUCCESS = 10020;
        public static final int CHANGE_TO_USER = 10021;
    }

    public static class BrowserKey {
        public static final int OPEN_BROWSER = 10013;
        public static final int CLOSE_BROWSER = 10014;
        public static final int CHECK_UPDATE = 10015;
        public static final int OPEN_DOWNLOAD = 10016;
        public static final int BROWSER_LINK = 10017;
    }

    /**
     * Codes for the "me" screen use the 40000 band, from 40001 to 40006.
     */
    public static class Me {
        public static final int LOAD_PLAYLIST = 40001;
        public static final int PRO_LOGIN = 40002;
        public static final int REFRESH_ME = 40003;   //更新我的界面
        public static final int REQUEST_ME = 40004;   //请求我的界面的数据
        /**
         * This is 40005, distinct from Login.LOGOUT (5002), so the two logout codes are not
         * interchangeable.
         */
        public static final int LOGIN_OUT = 40005;   //登出
        public static final int REFRESH_7_DAYS = 40006;   //刷新7天的事件
    }

    public static class Home {
        public static final int BACK_PRESS = 30001;   //返回事件
        public static final int TO_SEARCH = 30002;   //点击到search的事件
        public static final int TO_TAB_MAIN = 30003;   //点击到主页的事件
    }

    /**
     * Download codes run contiguously from 20005 to 20026, one value per constant, so the next
     * free value in this group is 20027.
     */
    public static class DownLoad {
        public static final int NOTIFY_DOWNLOAD = 20005;
        public static final int NOTIFY_DOWNLOAD_SUCCESS = 20006;
        public static final int NOTIFY_MULTI_DOWNLOAD = 20007;
        public static final int NOTIFY_MULTI_DOWNLOAD2 = 20008;
        public static final int NOTIFY_DOWNLOAD_URL = 20009;
        public static final int NOTIFY_DOWNLOAD_INFO = 20010;
        public static final int NOTIFY_DOWNLOAD_NUM = 20011;
        public static final int NOTIFY_DOWNLOAD_PLAYLIST = 20012;
        public static final int NOTIFY_ALL_DOWNLOAD_SUCCESS = 20013;
        public static final int NOTIFY_REQUEST_DOWNLOAD = 20014;
        public static final int NOTIFY_RESPONSE_DOWNLOAD = 20015;
        public static final int ADD_PARSE = 20016;
        public static final int NOTIFY_REQUEST_PARSE = 20017;
        public static final int NOTIFY_RESPONSE_PARSE = 20018;
        public static final int NOTIFY_PARSE_SUCCESS = 20019;
        public static final int NOTIFY_PARSE_FAILURE = 20020;
        public static final int NOTIFY_DOWNLOAD_FAILURE = 20021;
        public static final int NOTIFY_UPDATE = 20022;
        public static final int NOTIFY_CANCEL_UPDATE = 20023;
        public static final int NOTIFY_BACKGROUND_UPDATE = 20024;
        public static final int NOTIFY_DELETE_ALL_DOWNLOADING = 20025;
        public static final int NOTIFY_UPDATE_SPEED_UP_STATE = 20026;
    }
}
