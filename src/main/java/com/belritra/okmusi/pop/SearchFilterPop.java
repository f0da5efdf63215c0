/*
 * Builds a dropdown for choosing a search source and, for YouTube, a duration and an upload-date
 * filter, then turns those choices into a search URL for the PopItemListener. configPop binds the
 * views and radio listeners. Picking a non-YouTube source reports its URL at once and closes the
 * popup. Duration and date choices only update mDuration and mUploadDates until confirm merges
 * them through getFilterString and appends the result as an sp parameter. The same object also
 * holds per-site response and page maps that callers fill and read through setCache, getCache,
 * setPage and getPage, and initSearchFilter resets both the choices and those maps.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.radio.CustomRadioButton;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SearchFilterPop extends BasePoppuWindow{

    /**
     * Site codes; only SITE_YOUTUBE is referenced in this class, as the code the YouTube source
     * choice reports through checkUrl.
     */
    public static final int SITE_YOUTUBE = 0;
    public static final int SITE_JAMENDO = 1;
    public static final int SITE_4SHARED = 2;
    public static final int SITE_SOUNDCLOUD = 3;

    private CardView mFirstMenu;
    private CardView mSecondMenu;
    private RadioGroup mRgSource;
    private RadioGroup mRgDuration;
    private RadioGroup mRgDate;
    private CustomTextSkinView mTvConfirm;
    private CustomRadioButton mRbOne;
    private CustomRadioButton mRbDrThree;
    private CustomRadioButton mRbUdOne;
    private RelativeLayout mRlParent;

    /**
     * Starts on the YouTube search URL; the source listener and initSearchFilter replace it, and
     * showPop reads it to decide whether the filter card appears.
     */
    private String mUrl = getContext().getResources().getString(R.string.youtube_search_url);
    /**
     * Default duration token, equal to mFilterStr[1], which is the value rb_duration_three selects
     * and the radio initSearchFilter checks.
     */
    private String mDuration = "EgIYAw==";
    private String mUploadDates = "";
    // Indices 0-2: duration filters, 3-6: upload date filters, 7-18: combined duration and upload date filters
    private String[] mFilterStr = {
            "EgIYAQ==",
            "EgIYAw==",
            "EgIYAg==",
            "EgQIAhAB",
            "EgQIAxAB",
            "EgQIBBAB",
            "EgQIBRAB",
            "EgYIAhABGAE=",
            "EgYIAxABGAE=",
            "EgYIBBABGAE=",
            "EgYIBRABGAE=",
            "EgYIAhABGAM=",
            "EgYIAxABGAM=",
            "EgYIBBABGAM=",
            "EgYIBRABGAM=",
            "EgYIAhABGAI=",
            "EgYIAxABGAI=",
            "EgYIBBABGAI=",
            "EgYIBRABGAI="
    };
    /**
     * Per-site stored search responses and page numbers, keyed by site code.
     */
    private Map<Integer,String> mSearchCache = new HashMap<>();
    private Map<Integer,Integer> mSearchPage = new HashMap<>();

    public SearchFilterPop(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background, even a fully transparent one, lets PopupWindow handle outside
        // touches, so with outside-touchable and focusable set, a tap outside or the back key
        // closes it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);

        mFirstMenu = (CardView) view.findViewById(R.id.menu_card1);
        mSecondMenu = (CardView) view.findViewById(R.id.menu_card2);

        mRgSource = (RadioGroup) view.findViewById(R.id.rg_source);
        mRgDuration = (RadioGroup) view.findViewById(R.id.rg_duration);
        mRgDate = (RadioGroup) view.findViewById(R.id.rg_date);
        mTvConfirm = (CustomTextSkinView) view.findViewById(R.id.tv_confirm);

        mRbOne = (CustomRadioButton) view.findViewById(R.id.rb_one);
        mRbDrThree = (CustomRadioButton) view.findViewById(R.id.rb_duration_three);
        mRbUdOne = (CustomRadioButton) view.findViewById(R.id.rb_d1);
        mRlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);

        mRgSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_one:
                        // When mUrl is already a YouTube URL this case does nothing, so no
                        // callback is sent and the popup stays open.
                        if(!StringUtil.isYoutube(mUrl)){
                            mSecondMenu.setVisibility(View.VISIBLE);
                            mUrl = view.getResources().getString(R.string.youtube_search_url);
                            checkUrl(SITE_YOUTUBE);
                        }
                        break;
                    // Each other source replaces mUrl and reports it through checkUrl at once,
                    // passing the literal number in each case as the listener's position argument.
                    case R.id.rb_two:
                        mUrl = view.getResources().getString(R.string.soundcloud_search_url);
                        checkUrl(1);
                        break;
                    case R.id.rb_three:
                        mUrl = view.getResources().getString(R.string.archive_search_url);
                        checkUrl(2);
                        break;
                    case R.id.rb_four:
                        mUrl = view.getResources().getString(R.string.jamendo_search_url);
                        checkUrl(3);
                        break;
                    case R.id.rb_five:
                        mUrl = view.getResources().getString(R.string.four_shared_search_url);
                        checkUrl(4);
                        break;
                }
                L.e("onCheckedChanged","url-->"+mUrl +",");
            }
        });

        mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_duration_one:
                        // An empty duration means getFilterString falls back to the upload-date
                        // token alone.
                        mDuration = "";
                        break;
                    case R.id.rb_duration_two:
                        mDuration = mFilterStr[0];
                        break;
                    case R.id.rb_duration_three:
                        mDuration = mFilterStr[1];
                        break;
                    case R.id.rb_duration_four:
                        mDuration = mFilterStr[2];
                        break;
                }
                L.e("onCheckedChanged","duration-->"+mDuration +",");
            }
        });
        mRgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_d1:
                        // An empty date means getFilterString returns the duration token alone.
                        mUploadDates = "";
                        break;
                    case R.id.rb_d2:
                        mUploadDates = mFilterStr[3];
                        break;
                    case R.id.rb_d3:
                        mUploadDates = mFilterStr[4];
                        break;
                    case R.id.rb_d4:
                        mUploadDates = mFilterStr[5];
                        break;
                    case R.id.rb_d5:
                        mUploadDates = mFilterStr[6];
                        break;
                }
                L.e("onCheckedChanged","date-->"+mUploadDates);
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: duration mFilterStr[0] with date mFilterStr[4] gives mFilterStr[8], so
                // the listener receives mUrl + "&sp=" + that token; with both filters empty, mUrl
                // is sent unchanged.
                String tempFilter = getFilterString();
                String filterhtml = "";
                if(!TextUtils.isEmpty(tempFilter)){
                    filterhtml = "&sp="+tempFilter;
                }
                // Drops the response stored under key 0, the site code this confirm reports, so
                // getCache(0) returns empty until setCache stores a new one.
                mSearchCache.remove(0);
                L.e("tempFilter",filterhtml);
                if(mListener != null){
                    mListener.onPopItemSelect(0,mUrl+filterhtml);
                }
                dismiss();
            }
        });
        // Taps on the root layout close the popup without reporting anything.
        mRlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listeners make each card clickable, so taps inside the menus are consumed
        // there instead of reaching a view behind them.
        mFirstMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSecondMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    // Combines the selected duration and upload date into a single filter value
    public String getFilterString(){
        // When both filters are set, the combined index is 7 + 4 × duration index + (date index −
        // 3); duration mFilterStr[1] with date mFilterStr[5] gives 7 + 4 + 2 = 13. A date outside
        // indices 3-6, which in practice is the empty string, leaves the duration token as the
        // result.
        String resultUrl = "";
        if(!TextUtils.isEmpty(mDuration)){
            if(mUploadDates.equals(mFilterStr[3])){
                if(mDuration.equals(mFilterStr[0])){
                    resultUrl = mFilterStr[7];
                }else if(mDuration.equals(mFilterStr[1])){
                    resultUrl = mFilterStr[11];
                }else if(mDuration.equals(mFilterStr[2])){
                    resultUrl = mFilterStr[15];
                }
            }else if(mUploadDates.equals(mFilterStr[4])){
                if(mDuration.equals(mFilterStr[0])){
                    resultUrl = mFilterStr[8];
                }else if(mDuration.equals(mFilterStr[1])){
                    resultUrl = mFilterStr[12];
                }else if(mDuration.equals(mFilterStr[2])){
                    resultUrl = mFilterStr[16];
                }
            }else if(mUploadDates.equals(mFilterStr[5])){
                if(mDuration.equals(mFilterStr[0])){
                    resultUrl = mFilterStr[9];
                }else if(mDuration.equals(mFilterStr[1])){
                    resultUrl = mFilterStr[13];
                }else if(mDuration.equals(mFilterStr[2])){
                    resultUrl = mFilterStr[17];
                }
            }else if(mUploadDates.equals(mFilterStr[6])){
                if(mDuration.equals(mFilterStr[0])){
                    resultUrl = mFilterStr[10];
                }else if(mDuration.equals(mFilterStr[1])){
                    resultUrl = mFilterStr[14];
                }else if(mDuration.equals(mFilterStr[2])){
                    resultUrl = mFilterStr[18];
                }
            }else{
                resultUrl = mDuration;
            }
        }else{
            // Without a duration, the date token is used alone, or an empty string when neither is
            // set, which the confirm handler treats as no sp parameter.
            if(!TextUtils.isEmpty(mUploadDates)){
                resultUrl = mUploadDates;
            }else{
                resultUrl = "";
            }
        }
        return resultUrl;
    }

    /**
     * Sends the site code and current mUrl to the listener if one is set, hides the filter card
     * and closes the popup, so a source choice needs no confirm.
     */
    public void checkUrl(int site){
        if(mListener != null){
            mListener.onPopItemSelect(site,mUrl);
        }
        mSecondMenu.setVisibility(View.GONE);
        dismiss();
    }

    public void showPop(){
        // The duration and date card shows only while StringUtil.isYoutube accepts mUrl.
        if(StringUtil.isYoutube(mUrl)){
            mSecondMenu.setVisibility(View.VISIBLE);
        }else{
            mSecondMenu.setVisibility(View.GONE);
        }
        show();
    }

    public void show() {
        // Returns early when already showing, so repeated calls are ignored.
        if (isShowing()) {
            return;
        }
        // UIUtil.calculatePopWindowPos yields an x and y offset for the content against the parent
        // view, applied from the top-end corner.
        int offset[] = UIUtil.calculatePopWindowPos(getParentView(),
                getContentView(), false);
        showAtLocation(getParentView(), Gravity.END | Gravity.TOP, offset[0], offset[1]);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_search_filter_menu;
    }

    /**
     * Stores the listener in mListener, inherited from BasePoppuWindow and read by the source and
     * confirm handlers; with none set, choices still close the popup but report nothing.
     */
    public void setListener(PopItemListener listener) {
        this.mListener = listener;
    }

    public void initSearchFilter(){
        // mUrl is reset before the radios are checked so that when rb_one's change listener runs,
        // StringUtil.isYoutube sees the reset URL rather than the previous source's.
        mUrl = getContext().getResources().getString(R.string.youtube_search_url);
        mDuration = "EgIYAw==";
        mUploadDates = "";
        mRbOne.setChecked(true);
        mRbDrThree.setChecked(true);
        mRbUdOne.setChecked(true);
        // Clears every cached response and page, so afterwards getCache returns empty and getPage
        // returns 1 for all sites.
        mSearchCache.clear();
        mSearchPage.clear();
    }

    public void setCache(int site,String response){
        // Adds the response for a new site or overwrites the existing one in place through
        // replaceResponse, keeping one entry per site.
        if(!mSearchCache.containsKey(site)) {
            mSearchCache.put(site,response);
        }else{
            replaceResponse(site,response);
        }
    }

    public String getCache(int site){
        // A site with nothing stored yields an empty string instead of null.
        if(mSearchCache.containsKey(site)) {
            return mSearchCache.get(site);
        }else{
            return "";
        }
    }

    public void setPage(int site,int page){
        // Adds or overwrites in place through replacePage, one page number per site.
        if(!mSearchPage.containsKey(site)){
            mSearchPage.put(site,page);
        }else{
            replacePage(site,page);
        }
    }

    public int getPage(int site){
        // Sites with no stored page start at 1.
        if(mSearchPage.containsKey(site)){
            return mSearchPage.get(site);
        }else{
            return 1;
        }
    }

    public Map<Integer,String> getCaches(){
        // Returns the live map itself, so changes the caller makes show up in getCache and
        // setCache here.
        return mSearchCache;
    }

    private void replaceResponse(int site,String response){
        // Walks the entries and overwrites the value of the one whose key equals site; the Integer
        // key is unboxed, so the comparison is by value, and the loop stops at the first match
        // because keys are unique.
        Set<Map.Entry<Integer,String>> entrySet = mSearchCache.entrySet();
        Iterator<Map.Entry<Integer,String>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer,String> entry = iterator.next();
            if(site == (entry.getKey())){
                entry.setValue(response);
                break;
            }
        }
    }
    private void replacePage(int site,int page){
        // Same in-place update as replaceResponse, applied to the page map.
        Set<Map.Entry<Integer,Integer>> entrySet = mSearchPage.entrySet();
        Iterator<Map.Entry<Integer,Integer>> iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer,Integer> entry = iterator.next();
            if(site == (entry.getKey())){
                entry.setValue(page);
                break;
            }
        }
    }
}
