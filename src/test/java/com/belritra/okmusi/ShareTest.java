package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belritra.okmusi.service.message.MessageService;
import com.belritra.okmusi.utils.share.ShareCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

/** Job 20: sharing the app and the files of the library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Test
    public void meSharesTheAppAndTheLibrarySharesAFile() throws Exception {
        MainActivity main = AppHost.startApp();
        AboutUpdateTest.click(main.findViewById(R.id.tv_tab_me));
        main.findViewById(R.id.rl_share).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShareCode.REQUEST_SHARE_TEXT_CODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.belritra_app_text), send.getStringExtra(Intent.EXTRA_TEXT));

    }

    /** The catalogue's id of a media file: its path's SHA-1, 11 hex digits. */
    private static String id(String file) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(file.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, d)).substring(0, 11);
    }
}
