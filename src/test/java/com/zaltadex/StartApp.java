/*
 * Starts both servers, sets up LoginActivity, prints the visible texts of its view tree
 * depth-first and saves the decor view as a PNG. The servers are stopped in a finally block, so a
 * failed setup or write does not leave their ports bound.
 */
package com.zaltadex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltadex.Utils.Constant;
import com.zaltadex.activity.LoginActivity;
import com.zaltadex.stubs.BackendServer;
import com.zaltadex.stubs.SocketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stub servers at the app's settings, launches the launcher
 * activity under Robolectric, prints what the screen shows and saves a picture of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Ports come from the configured URLs, so the app reaches these servers without changing
        // Constant; unlike SocketActivityTest, these are fixed ports that must be free.
        BackendServer backend = BackendServer.start(Uri.parse(Constant.BASE_URL).getPort());
        SocketServer socket = SocketServer.start(Uri.parse(Constant.SOCKET_URL).getPort());
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            print(screen);
            // setup has already laid out the decor view, which gives the bitmap its size; native
            // graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a missing target directory makes
            // this open fail.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start-screen.png");
        } finally {
            socket.stop();
            backend.stop();
        }
    }

    /**
     * A view that is not visible is skipped together with its children; an EditText prints its
     * hint, not its text, and any other TextView, buttons included, prints only non-empty text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
