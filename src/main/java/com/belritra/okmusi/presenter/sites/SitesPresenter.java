/*
 * Sends two site requests and routes their replies to a SitesView by the api tag in the
 * ResponseBean. addSite posts a form to api_url2 plus /addSite, with the URL under the api_key_url
 * field. getSiteDetail calls sendGetSpecial on api_url plus level_2 plus /okmusi/home/getDesc,
 * with the site id under api_key_page. The tag in each send call must equal its case label in
 * onDataResponse.
 */
package com.belritra.okmusi.presenter.sites;

import android.content.Context;

import com.belritra.okmusi.R;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class SitesPresenter<V> extends KyoBasePresenter {

    public SitesPresenter(Object mView) {
        super(mView);
    }

    public void addSite(Context context,String url, Class cls) {
        // Unlike the other presenters' try blocks, neither method here catches exceptions, so a
        // missing resource reaches the caller.
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url2));
        requestUrl.append("/addSite");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_url), url);
        httpEntity.sendPostByForm(context, requestUrl, params, "/addSite", cls, null);
    }

    public void getSiteDetail(Context context,int siteId,Class cls){
        StringBuilder requestUrl = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url))
                .append(context.getResources().getString(R.string.level_2))
                .append("/okmusi/home/getDesc");
        Map<String, String> params = new HashMap();
        // The int id becomes text by concatenation, so 42 is sent as "42".
        params.put(context.getResources().getString(R.string.api_key_page), siteId+"");
        httpEntity.sendGetSpecial(context, requestUrl, params, "/okmusi/home/getDesc", cls, null);
    }

    @Override
    public void onDataResponse(int requestCode, ResponseBean responseBean) {
        if (view instanceof SitesView) {
            // Unknown tags fall into the empty default and are ignored. A null tag would throw
            // NullPointerException in this string switch.
            switch (responseBean.getApi()) {
                case "/addSite":
                    ((SitesView) view).onAddedSites(responseBean);
                    break;
                case "/okmusi/home/getDesc":
                    ((SitesView) view).onSitesDetail(responseBean);
                    break;
                default:
            }
        }
    }
}
