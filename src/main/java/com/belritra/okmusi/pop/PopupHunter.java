/*
 * A process-wide registry of PopupMenu instances keyed by tag, so a menu can later be dismissed by
 * its tag or together with all the others.
 */
package com.belritra.okmusi.pop;

import android.widget.PopupMenu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PopupHunter {

    /**
     * ConcurrentHashMap rejects null tags with a NullPointerException.
     */
    private ConcurrentHashMap<String,PopupMenu> map = new ConcurrentHashMap<>();

    private static PopupHunter hunter;

    public static PopupHunter getHunter() {
        if(hunter==null){
            synchronized (PopupHunter.class){
                if(hunter==null){
                    hunter = new PopupHunter();
                }
            }
        }

        return hunter;
    }

    public void addPopup(String tag,PopupMenu popupWindow){
        // The first menu registered under a tag is kept; later menus with the same tag are not
        // stored.
        if(!map.containsKey(tag)){
            map.put(tag,popupWindow);
        }
    }

    public void dimissPopup(String tag){
        if(map.containsKey(tag)){
            // The menu is dismissed and then forgotten, so the tag can be reused.
            PopupMenu menu = map.get(tag);
            menu.dismiss();
            map.remove(tag);
        }
    }

    public void dismissAllPopup(){
        // Every stored menu is dismissed before the map is emptied. clearAllPopup on its own
        // forgets menus without dismissing them.
        for(Map.Entry<String,PopupMenu> entry:map.entrySet()){
            PopupMenu menu = entry.getValue();
            menu.dismiss();
        }
        clearAllPopup();
    }

    public void clearAllPopup(){
        map.clear();
    }

}
