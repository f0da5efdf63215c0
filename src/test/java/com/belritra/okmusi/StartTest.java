package com.belritra.okmusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the launcher opens the splash, then the main screen with its four pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashOpensTheMainScreenWithItsFourPages() throws Exception {
        MainActivity main = AppHost.startApp();
        assertNotNull(MainActivity.Instance());
        MidLayoutViewPlus mid = main.findViewById(R.id.mid_view);
        assertNotNull(mid.findViewById(R.id.mid_discover_vew));
        assertNotNull(mid.findViewById(R.id.mid_library_vew));
        assertNotNull(mid.findViewById(R.id.mid_playlist_vew));
        assertNotNull(mid.findViewById(R.id.mid_me_vew));
        assertEquals(View.VISIBLE, mid.findViewById(R.id.mid_discover_vew).getVisibility());
        AppHost.capture(main, "main");
    }
}
