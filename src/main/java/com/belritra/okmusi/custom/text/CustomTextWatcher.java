/*
 * Text watcher for a CustomEditText inside a SearchWebTitleView. After each edit it shows the
 * clear button when there is text and the paste button when there is none. It reports the change
 * to an optional listener only if the user typed it. Code that sets text raises the edit text's
 * isSetText flag, and afterTextChanged consumes that flag once and skips the listener.
 */
package com.belritra.okmusi.custom.text;

import android.text.Editable;
import android.text.TextWatcher;

import com.belritra.okmusi.custom.title.SearchWebTitleView;
import com.brimevia.lib.log.L;

public class CustomTextWatcher  implements TextWatcher {
    private CustomEditText customEditText;
    private SearchWebTitleView webTitleView;
    /**
     * Captured once at construction and only used as a log tag.
     */
    private long currentTime=System.currentTimeMillis();
    private onTextChangeListener onTextChangeListener;
    public CustomTextWatcher(CustomEditText customEditText, SearchWebTitleView webTitleView) {
        this.customEditText = customEditText;
        this.webTitleView = webTitleView;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        L.e("onTextChanged", s.toString().length() + "," + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
            // These run before the flag check, so the buttons follow programmatic text too; for
            // example, empty text hides clear and shows paste.
            webTitleView.showClear(s.length()>0);
            webTitleView.showPaste(s.length()==0);
            // text set by code, not typed by the user
            if(customEditText.isSetText()){
                // Clearing the flag skips only this one change; later typing reaches the listener
                // again.
                customEditText.isSetText(false);
               return ;
            }
            if(onTextChangeListener!=null){
                onTextChangeListener.onTextChangeByHand(s);
            }
            L.e(currentTime+"","onTextChangeByHand"+s.toString());
    }


    public void setOnTextChangeListener(CustomTextWatcher.onTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public interface onTextChangeListener{
        void onTextChangeByHand(Editable s);
    }
}
