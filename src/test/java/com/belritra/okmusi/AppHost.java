package com.belritra.okmusi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.localserver.LocalServer;
import com.belritra.localserver.SampleMedia;
import com.belritra.okmusi.download.FileDownloadManagerService;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.service.message.MessageService;
import com.belritra.okmusi.video.FloatBoxService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests and the start command: the local server on its folder of sample media
 * (one per JVM, on the port the string settings name, with the media sites at their own addresses),
 * the services that the platform would create
 * for a bind, and the launcher start from SplashActivity to MainActivity.
 */
public final class AppHost {
    private static LocalServer server;
    private static File media;
    /** The services of the app started last: an app started again is a new process, where they hear no event. */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private AppHost() {
    }

    public static synchronized LocalServer server() throws Exception {
        if (server == null) {
            media = Files.createTempDirectory("okmusi-media").toFile();
            SampleMedia.write(media);
            restartServer();
        }
        return server;
    }

    /** A new server on the port, as after the stopped one restarts: its state starts empty. */
    public static synchronized LocalServer restartServer() throws Exception {
        server = new LocalServer(media, LocalServer.DEFAULT_PORT);
        server.start();
        server.serveSites();
        return server;
    }

    public static File media() {
        return media;
    }

    /**
     * What a phone does for a bound service: the binder is the service's own, and the service is
     * created on the main thread after the binding activity's onCreate, before the connection is
     * delivered.
     */
    public static <T extends Service> void provide(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type);
        services.add(controller);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), type), controller.get().onBind(intent));
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(controller::create);
    }

    /** The app's running service of this type, as the platform holds it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> ServiceController<T> service(Class<T> type) {
        for (ServiceController<?> service : services) {
            if (type.isInstance(service.get())) return (ServiceController<T>) service;
        }
        throw new AssertionError("no service " + type);
    }

    /** Starts the app from its launcher and returns the main screen it opens. */
    public static MainActivity startApp() throws Exception {
        server();
        for (ServiceController<?> service : services) {
            if (EventBus.getDefault().isRegistered(service.get())) EventBus.getDefault().unregister(service.get());
        }
        services.clear();
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next);
        provide(FloatBoxService.class);
        provide(MessageService.class);
        provide(FileDownloadManagerService.class);
        provide(PlayerServicePlus.class);
        controller.setup();
        idle(Duration.ofSeconds(2));
        return controller.get();
    }

    /**
     * Lets the main looper and the app's worker threads run for the given time; the looper's clock
     * moves with it, so delayed posts come due.
     */
    public static void idle(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes what the activity shows under target/screen: NAME.png (the window) and NAME.txt (the view tree). */
    public static void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screen");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        Files.write(new File(dir, name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
