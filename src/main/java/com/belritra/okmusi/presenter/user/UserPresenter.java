/*
 * Builds the account requests (registration, email check, login, password recovery, set and
 * change, third-party login storage, user info lookups, email token and email change) and routes
 * their replies to a UserView. Each request method reads the base URL and form field names from
 * string resources, fills a HashMap and hands it to httpEntity with the endpoint path as the api
 * tag. When a reply arrives, onDataResponse switches on that tag to pick the matching UserView
 * callback, so each path in a send call and its case label must stay identical. None of the
 * request methods catch exceptions, so a failure such as a missing resource reaches the caller.
 */
package com.belritra.okmusi.presenter.user;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.user.UserEntity;
import com.belritra.okmusi.third_login.ThirdLoginBean;
import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

public class UserPresenter<V> extends KyoBasePresenter {
    /**
     * The view object is stored by the base presenter and read back as view in onDataResponse.
     */
    public UserPresenter(Object mView) {
        super(mView);
    }

    /**
     * register
     * @param email
     * @param pwd
     * @param userName
     * @param lastName
     * @param cls
     */
    public void registor(Context context,String email,String pwd, String userName,String lastName, Class cls) {
        // Every URL in this class is api_url + level_2 + path, except getUserInfoByGuid, which
        // uses api_url2. The wire field names also come from resources, so renaming a key means
        // editing the resource, not this code.
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url));
        requestUrl.append(context.getResources().getString(R.string.level_2));
        requestUrl.append("/register");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_user_name), userName);
        params.put(context.getResources().getString(R.string.api_key_last_name), lastName);
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password), pwd);
        // Registration sends api_value_platform and api_value_product3. login and getUserInfo
        // instead send platform_android and a lowercased api_value_product2.
        params.put(context.getResources().getString(R.string.api_key_platform), context.getResources().getString(R.string.api_value_platform));
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_product2), context.getResources().getString(R.string.api_value_product3));
        // The reply comes back tagged /register and is delivered to onRegistorResponse.
        httpEntity.sendPostByForm(context, requestUrl, params, "/register", cls, null);
    }

    /**
     * check email
     */
    public void checkEmail(Context context,String email,String action,String userName, Class cls) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url));
        requestUrl.append(context.getResources().getString(R.string.level_2));
        requestUrl.append("/checkEmail");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_action), action);
        // Here userName is sent under api_key_first_name, whereas registor sends its userName
        // under api_key_user_name.
        params.put(context.getResources().getString(R.string.api_key_first_name), userName);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        // The action value is sent as given, and the reply reaches onEmailChecked.
        httpEntity.sendPostByForm(context, requestUrl, params, "/checkEmail", cls, null);
    }

    /**
     * login
     */
    public void login(Context context,String email,String pwd,Class cls) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url));
        requestUrl.append(context.getResources().getString(R.string.level_2));
        requestUrl.append("/login");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password), pwd);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_platform), context.getResources().getString(R.string.platform_android));
        // toLowerCase() uses the device's default locale, so a value like "AbC" goes out as "abc".
        params.put(context.getResources().getString(R.string.api_key_product2), context.getResources().getString(R.string.api_value_product2).toLowerCase());
        // The reply reaches onLoginResult through the /login tag.
        httpEntity.sendPostByForm(context, requestUrl, params, "/login", cls, null);
    }

    /**
     * forget password
     *
     * @param email
     * @param name not sent
     * @param cls
     */
    public void forgetSend(Context context,String email, String name, Class cls) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url));
        requestUrl.append(context.getResources().getString(R.string.level_2));
        requestUrl.append("/password/email");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        // The email is also passed as the extra argument. Apart from this call, only setPassword
        // passes a non-null extra argument, its UserEntity.
        httpEntity.sendPostByForm(context, requestUrl, params, "/password/email", cls, email);
    }

    /**
     * 上传第三方登陆信息
     */
    public void getStoreLoginMsg(Context context,ThirdLoginBean data, Class cls) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url));
        requestUrl.append(context.getResources().getString(R.string.level_2));
        requestUrl.append("/oauthStore");
        Map<String, String> params = new HashMap();
        // TextUtils.isEmpty covers both null and "", so each missing profile field is sent as an
        // empty string. data itself must not be null, or the getters throw.
        params.put(context.getResources().getString(R.string.api_key_user_id2), TextUtils.isEmpty(data.getId()) == true ? "" : data.getId());
        params.put(context.getResources().getString(R.string.api_key_user_name), TextUtils.isEmpty(data.getGivenName()) == true ? "" : data.getGivenName());
        params.put(context.getResources().getString(R.string.api_key_last_name), TextUtils.isEmpty(data.getFamilyName()) == true ? "" : data.getFamilyName());
        params.put(context.getResources().getString(R.string.api_key_email), TextUtils.isEmpty(data.getEmail()) == true ? "" : data.getEmail());
        params.put(context.getResources().getString(R.string.api_key_password), TextUtils.isEmpty(data.getEmail()) == true ? "" : data.getEmail());
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        // The value returned by getDrive() is turned into text by concatenation.
        params.put(context.getResources().getString(R.string.api_key_drive), data.getDrive() + "");
        // The reply reaches onThirdLoginResponse through the /oauthStore tag.
        httpEntity.sendPostByForm(context, requestUrl, params, "/oauthStore", cls, null);
    }

    /**
     * get email login result
     *
     * @param email
     * @param cls
     */
    public void getUserInfo(Context context,String email, String token, Class cls) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(context.getResources().getString(R.string.api_url));
        requestUrl.append(context.getResources().getString(R.string.level_2));
        requestUrl.append("/getUserInfo");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        // The token travels under api_key_user_id2. The same key carries userId in sendEmailToken
        // and changeEmail and the account id in getStoreLoginMsg.
        params.put(context.getResources().getString(R.string.api_key_user_id2), token);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_platform), context.getResources().getString(R.string.platform_android));
        params.put(context.getResources().getString(R.string.api_key_product2), context.getResources().getString(R.string.api_value_product2).toLowerCase());
        httpEntity.sendPostByForm(context, requestUrl, params, "/getUserInfo", cls, null);
    }

    /**
     * 通过guid获取用户信息
     */
    public void getUserInfoByGuid(Context context,String guid, Class cls) {
        // The query string is built into the URL itself from the guid as given, and params is
        // null. The request is base + "/getUserInfo?" + guid key + "=" + guid.
        StringBuilder requestUrl = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url2))
                .append("/getUserInfo")
                .append("?")
                .append(context.getResources().getString(R.string.api_key_guid))
                .append("=")
                .append(guid);
        // This reuses the /getUserInfo tag from getUserInfo, so both replies reach
        // onUserInfoResult and cannot be told apart by tag.
        httpEntity.sendGet(context, requestUrl, null, "/getUserInfo", cls, null);
    }

    /**
     * 重设密码
     * @param email
     * @param pwd
     * @param cls
     */
    public void setPassword(Context context,String email, String pwd,UserEntity entity, Class cls) {
        StringBuilder requestUrl = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url))
                .append(context.getResources().getString(R.string.level_2))
                .append("/setPassword");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password), pwd);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        // The UserEntity travels only as the extra argument and is not put into the form. The
        // reply reaches onPasswordSet.
        httpEntity.sendPostByForm(context, requestUrl, params, "/setPassword", cls, entity);
    }

    /**
     * 在线修改密码
     * @param oldPwd
     * @param newPwd
     * @param cls
     */
    public void resetPassword(Context context,String email, String oldPwd,String newPwd, Class cls) {
        StringBuilder requestUrl = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url))
                .append(context.getResources().getString(R.string.level_2))
                .append("/reset");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        // The current password goes under the usual password key and the new one under
        // api_key_new_password. The reply reaches onPasswordReset through the /reset tag.
        params.put(context.getResources().getString(R.string.api_key_password), oldPwd);
        params.put(context.getResources().getString(R.string.api_key_new_password), newPwd);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        httpEntity.sendPostByForm(context, requestUrl, params, "/reset", cls, null);
    }

    /**
     * send token to email
     *
     * @param email
     * @param cls
     */
    public void sendEmailToken(Context context,String userId,String email, Class cls) {
        StringBuilder requestUrl = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url))
                .append(context.getResources().getString(R.string.level_2))
                .append("/sendEmailToken");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_user_id2), userId);
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        // The reply reaches onEmailTokenResponse.
        httpEntity.sendPostByForm(context, requestUrl, params, "/sendEmailToken", cls, null);
    }

    /***
     * 修改邮箱
     */
    public void changeEmail(Context context,String userId, String oldEmail, String newEmail, String pwd,String type, Class cls) {
        StringBuilder requestUrl = new StringBuilder()
                .append(context.getResources().getString(R.string.api_url))
                .append(context.getResources().getString(R.string.level_2))
                .append("/changeEmail");
        Map<String, String> params = new HashMap();
        params.put(context.getResources().getString(R.string.api_key_user_id2), userId);
        // The current email uses the plain email key and the new one uses api_key_new_email. The
        // password and type are sent as given, and the reply reaches onEmailReset.
        params.put(context.getResources().getString(R.string.api_key_email), oldEmail);
        params.put(context.getResources().getString(R.string.api_key_new_email), newEmail);
        params.put(context.getResources().getString(R.string.api_key_site), context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_password), pwd);
        params.put(context.getResources().getString(R.string.api_key_type), type);
        httpEntity.sendPostByForm(context, requestUrl, params, "/changeEmail", cls, null);
    }

    @Override
    public void onDataResponse(int requestCode, ResponseBean responseBean) {
        if (view instanceof UserView) {
            // A tag with no case, or a view that is not a UserView, is ignored. A null tag would
            // throw NullPointerException in this string switch.
            switch (responseBean.getApi()) {
                case "/register":
                    ((UserView) view).onRegistorResponse(responseBean);
                    break;
                case "/checkEmail":
                    ((UserView) view).onEmailChecked(responseBean);
                    break;
                case "/sendEmailToken":
                    ((UserView) view).onEmailTokenResponse(responseBean);
                    break;
                case "/login":
                    ((UserView) view).onLoginResult(responseBean);
                    break;
                case "/oauthStore":
                    ((UserView) view).onThirdLoginResponse(responseBean);
                    break;
                case "/getUserInfo":
                    ((UserView) view).onUserInfoResult(responseBean);
                    break;
                case "/setPassword":
                    ((UserView) view).onPasswordSet(responseBean);
                    break;
                case "/reset":
                    ((UserView) view).onPasswordReset(responseBean);
                    break;
                case "/password/email":
                    ((UserView) view).onForgetResponse(responseBean);
                    break;
                case "/changeEmail":
                    ((UserView) view).onEmailReset(responseBean);
                    break;
            }
        }
    }
}
