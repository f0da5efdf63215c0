/*
 * Carries one parsed update description from CheckUpdateTask to the update screens, which receive
 * it as the "model" Intent extra or fragment argument; that is why it is Serializable. It has
 * getters only, so its values come from the JSON alone.
 */
package com.brimevia.lib.bean;

import java.io.Serializable;

/**
 * The update JSON: {"versionCode":int, "versionName", "content", "minSupport":int, "url",
 * "forceUpdate":bool}. An installed version code below minSupport must update as well.
 */
public class VersionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int versionCode;
    private String versionName;
    private String content;
    private int minSupport;
    private String url;
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public int getMinSupport() {
        return minSupport;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
