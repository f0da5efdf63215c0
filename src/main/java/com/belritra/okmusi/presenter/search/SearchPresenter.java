/*
 * Fetches search-as-you-type suggestions from the YouTube suggest endpoint and parses the reply
 * into plain strings. associate builds the URL from the URL-encoded keyword and sends it through
 * httpEntity.sendOtherGet under the tag /search/associate, passing the keyword as the extra
 * argument. The reply arrives in onDataResponse and goes to a SearchView. getAssociateStrings
 * parses raw text of the form window.google.ac.h([...]) into a list.
 */
package com.belritra.okmusi.presenter.search;

import android.content.Context;
import android.text.TextUtils;

import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchPresenter<V> extends KyoBasePresenter {
    public SearchPresenter(Object mView) {
        super(mView);
    }

    public void associate(Context context, String keyWord, Class cls) {
        try {
            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append("https://suggestqueries-clients6.youtube.com/complete/search?client=youtube-reduced&ds=yt&q=");
            // URLEncoder with UTF-8 percent-encodes the keyword and turns spaces into '+', so "lo
            // fi" becomes lo+fi. A null keyword throws, and the catch below handles it.
            requestUrl.append(URLEncoder.encode(keyWord, "UTF-8"));
            httpEntity.sendOtherGet(context, requestUrl, null, "/search/associate", cls, keyWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getAssociateStrings(String stringData) {
        if (TextUtils.isEmpty(stringData)) {
            return null;
        }
        String jsonStr;
        int startIndex = stringData.indexOf("window.google.ac.h(");
        // endIndex is the first ')' anywhere in the text and serves only as a presence test. The
        // cut below removes the last character.
        int endIndex = stringData.indexOf(")");
        // Both markers only need to appear somewhere, but the cut assumes the prefix starts at
        // index 0. For example, window.google.ac.h(["q",[["a",0]],{}]) yields ["q",[["a",0]],{}].
        if (startIndex != -1 && endIndex != -1) {
            // strip the 19-char "window.google.ac.h(" prefix and the trailing ")"
            String json = stringData.substring(19, stringData.length() - 1);
            jsonStr = json;
        } else {
            jsonStr = null;
        }
        if (jsonStr == null) {
            return null;
        }

        // A malformed body or an element of the wrong type raises JSONException, which is printed,
        // and the method then returns null.
        try {
            JSONArray root = new JSONArray(jsonStr);
            // The root needs at least three entries, and element 1 holds the suggestion rows. A
            // shorter root falls through to return null.
            if (root.length() >= 3) {
                List<String> list = new ArrayList<>();
                JSONArray jsonArray = root.getJSONArray(1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray tmpJsonArray = jsonArray.getJSONArray(i);
                    // Rows with fewer than two items are skipped. Otherwise the first item is
                    // kept, so ["lofi",0] adds "lofi".
                    if (tmpJsonArray.length() >= 2) {
                        list.add(tmpJsonArray.getString(0));
                    }
                }
                // The list can be empty when no row qualifies. Null instead means the input was
                // empty, lacked the wrapper, or did not parse.
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    public void onDataResponse(int requestCode, ResponseBean responseBean) {
        // Every reply is forwarded, whatever its requestCode or api tag.
        if (view instanceof SearchView) {
            ((SearchView) view).onSearchAssociateResponse(responseBean);
        }
    }
}
