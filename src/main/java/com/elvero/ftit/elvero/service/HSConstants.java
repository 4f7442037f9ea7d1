/*
 * Holds the app's fixed values: server URLs, tab and button labels, paging and size limits, and
 * JSON content type strings, all static final and read directly by other classes.
 */
package com.elvero.ftit.elvero.service;

public class HSConstants {
    // the server root comes from the setting elvero.server (a system property)
    public final static String SERVER_ROOT = System.getProperty("elvero.server", "http://203.0.113.10:8030");
    /**
     * These URLs are built once, when the class is first loaded, so elvero.server must be set
     * before then; with it set to X, ELVERO_API_SERVER becomes X followed by /webapi/api.
     */
    public final static String ELVERO_SERVER = SERVER_ROOT + "/webapi";
    public final static String ELVERO_API_SERVER = SERVER_ROOT + "/webapi/api";
    public final static String ELVERO_URL = SERVER_ROOT + "/data/";

    public final static String OK = "确定";
    public final static int PER_PAGE_ITEM_COUNT = 10;
    public final static int NO_LOGIN_FLAG = 0;
    public final static int CONNECTTIMEOUT = 10;
    public final static int BITMAP_MAX_SIZE = 200000;

    public final static String TAB_REPAIR = "修理站";
    public final static String TAB_SHOP = "U币商城";
    public final static String TAB_MINE = "我的";

    public static final String APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT_JSON = "text/json";
}
