/*
 * Receives the Facebook SDK's broadcasts about app calls and logs, with the call id, whether each
 * call succeeded or failed; action and extras are not read.
 */
package com.belritra.okmusi.third_login;

import android.os.Bundle;

import com.facebook.FacebookBroadcastReceiver;
import com.brimevia.lib.log.L;

public class MyFacaBookReceiver extends FacebookBroadcastReceiver {


    @Override
    protected void onSuccessfulAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        L.e("HelloFacebook",
                String.format("Photo uploaded by call " + appCallId + " succeeded."));
    }

    @Override
    protected void onFailedAppCall(
            String appCallId,
            String action,
            Bundle extras) {
        L.e("HelloFacebook",
                String.format("Photo uploaded by call " + appCallId + " failed."));
    }



}
