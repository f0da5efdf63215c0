/*
 * Keeps a registry of dialogs by string key, so any code can dismiss one by key or dismiss all of
 * them. getHunter lazily creates one shared instance.
 */
package com.belritra.okmusi.dialog;

import android.app.Dialog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DialogHunter {
    private static DialogHunter hunter;

    private ConcurrentHashMap<String, Dialog> map;

    public DialogHunter() {
        map = new ConcurrentHashMap<>();
    }

    public static DialogHunter getHunter() {
        if (hunter == null) {
            synchronized (DialogHunter.class) {
                if (hunter == null) {
                    hunter = new DialogHunter();
                }
            }
        }
        return hunter;
    }

    /**
     * If the key is already present, the first dialog stays and the new one is not stored.
     */
    public void addDialog(String key, Dialog dialog) {
        if (!map.containsKey(key)) {
            map.put(key, dialog);
        }
    }

    public void dimissDialog(String key) {
        if (map.containsKey(key)) {
            map.get(key).dismiss();
            map.remove(key);
        }
    }

    /**
     * Every registered dialog is dismissed first, then the map is emptied.
     */
    public void dismissAllDialog() {
        Set<Map.Entry<String, Dialog>> set = map.entrySet();
        for (Map.Entry<String, Dialog> entry : set) {
            entry.getValue().dismiss();
        }
        clearAllDialog();
    }

    public void clearAllDialog() {
        map.clear();
    }
}
