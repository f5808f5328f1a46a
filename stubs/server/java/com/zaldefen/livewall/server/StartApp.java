/* Part of the server replacement's folder: starts it, then runs the app under Robolectric, the
 * Android host here, as Android would. It is the start command, not a test. */
package com.zaldefen.livewall.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldefen.livewall.client.LudusActivity;
import com.zaldefen.livewall.client.TheWallService;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the server replacement, then the app: the Application from the manifest, the live
 * wallpaper service bound and its engine created as the wallpaper host does, then the launcher,
 * which opens the editor. Prints what the editor shows and writes target/editor.png.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        WallServer server = new WallServer(Integer.getInteger("livewall.dev.port.8080", 8080),
            Integer.getInteger("livewall.dev.port.8180", 8180)).start();
        System.setProperty("livewall.dev.host", "127.0.0.1");
        System.setProperty("livewall.dev.port.8080", String.valueOf(server.getApiPort()));
        System.setProperty("livewall.dev.port.8180", String.valueOf(server.getStoragePort()));
        System.out.println("Server replacement on 127.0.0.1:" + server.getApiPort() + ", storage on " + server.getStoragePort());
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, hosted by Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            WallApplication app = WallApplication.getAppContext();
            System.out.println("Application: " + app.getClass().getName());

            TheWallService service = Robolectric.buildService(TheWallService.class).create().get();
            // onBind and onCreateEngine are called directly here, whereas on Android the system
            // itself binds the wallpaper service and asks it for an engine.
            service.onBind(new Intent("android.service.wallpaper.WallpaperService"));
            service.onCreateEngine();
            System.out.println("Live wallpaper engine created; wallpaper running: " + app.isWallpaperRunning());

            long end = System.currentTimeMillis() + 10000;
            while (app.getUserInfo().getAuthToken() == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            System.out.println("Signed in as user " + app.getUserInfo().getId());

            Activity launcher = Robolectric.buildActivity(LudusActivity.class).create().get();
            Intent editor = Shadows.shadowOf(launcher).getNextStartedActivity();
            System.out.println("Launcher opened " + editor.getComponent().getClassName());
            Activity wall = Robolectric.buildActivity(Class.forName(editor.getComponent().getClassName()).asSubclass(Activity.class), editor)
                .setup().get();
            ShadowLooper.idleMainLooper();

            System.out.println("Editor on wall \"" + WallItemsRepository.getInstance().getActiveWall().getName() + "\" shows:");
            print(wall.getWindow().getDecorView(), "  ");

            View root = wall.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/editor.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/editor.png");
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            else if (!(view instanceof ViewGroup))
                System.out.println(indent + view.getClass().getSimpleName());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
