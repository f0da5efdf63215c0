/*
 * Wraps the Facebook SDK login so a host activity gets a ThirdLoginBean or an error string through
 * a ThirdLoginListener. The constructor registers a callback on the shared LoginManager, bound to
 * this object's CallbackManager. login() opens the SDK flow, and a success hands its access token
 * to getLoginInfo, which asks the Graph API for the user's profile and builds the bean from the
 * JSON. Callbacks only fire if the host passes its activity results to getCallbackManager().
 * Cancel, SDK errors and an empty Graph reply all go to onThirdLoginFailure.
 */
package com.belritra.okmusi.third_login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brimevia.lib.log.L;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FaceBookLogin {

    private Activity activity;
    private CallbackManager callbackManager;
    private List<String> permissions;
    private ThirdLoginListener thirdLoginListener;

    public FaceBookLogin(Activity activity) {
        this.activity = activity;
        // One CallbackManager per instance; the same object is registered here, removed in
        // unregistor and returned to the host for activity results.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                L.e("faceBookLoginSuccess", "faceBookLoginSuccess");
                AccessToken accessToken = loginResult.getAccessToken();
                // Success is not reported yet: the listener hears of it only once the profile
                // request in getLoginInfo completes.
                getLoginInfo(accessToken);
            }

            @Override
            public void onCancel() {
                // Cancelling is reported to the listener as a failure.
                L.e("onCancel", "onCancel");
                if (null != thirdLoginListener) {
                    thirdLoginListener.onThirdLoginFailure("onCancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                L.e("onError", error.toString());
                if (null != thirdLoginListener) {
                    thirdLoginListener.onThirdLoginFailure(error.toString());
                }
            }
        });
        // public_profile and email are requested so the "email" field asked for in getLoginInfo
        // can be filled.
        permissions = Arrays.asList("public_profile", "email");
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Detaches the callback registered in the constructor from the shared LoginManager, so this
     * instance stops reacting to login results.
     */
    public void unregistor() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    public void getLoginInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new
                GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        // A null object means the request gave no JSON, and the listener is told
                        // of a failure in that case.
                        if (object != null) {
                            L.e("getLoginInfo", object.toString());

                            String id = object.optString("id");
                            String name = object.optString("name");
                            String first_name = object.optString("first_name");
                            String last_name = object.optString("last_name");
                            String gender = object.optString("gender");
                            String email = object.optString("email");
                            String urlPicture = object.optJSONObject("picture").optJSONObject("data").optString("url");
                            String locale = object.optString("locale");

                            // Arguments go in the order id, last_name, first_name, email, so the
                            // bean's givenName holds last_name and familyName holds first_name;
                            // fromFaceBook sets drive to 2.
                            ThirdLoginBean thirdLoginBean = ThirdLoginBean.fromFaceBook(id, last_name, first_name, email);
                            if (null != thirdLoginListener) {
                                thirdLoginListener.onThirdLoginSuccess(thirdLoginBean);
                            }
                        } else if (null != thirdLoginListener) {
                            // String.valueOf gives the text "null" if response itself is null.
                            thirdLoginListener.onThirdLoginFailure(String.valueOf(response));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only these fields are asked for; optString returns an empty string for any key the reply
        // leaves out.
        parameters.putString("fields", "id,name,email,picture,first_name,last_name");
        request.setParameters(parameters);
        // Runs off the calling thread, so getLoginInfo returns before the callback above reaches
        // the listener.
        request.executeAsync();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setThirdLoginListener(ThirdLoginListener thirdLoginListener) {
        // Read when a callback fires, so it can be set after construction but must be set before
        // results arrive.
        this.thirdLoginListener = thirdLoginListener;
    }
}
