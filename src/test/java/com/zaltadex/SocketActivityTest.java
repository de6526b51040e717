/*
 * Starts a socket.io server on a free port for each test and points Constant.SOCKET_URL at it
 * before the screen is built, so the screen connects there. A second client, the watcher, joins
 * first and records each join and sendmessage event it receives, in order, which shows what the
 * screen emitted. The screen's private mSocket is read by reflection to wait for it to connect and
 * later disconnect. The After method closes the watcher if one was created and stops the server.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.zaltadex.Utils.Constant;
import com.zaltadex.socket.SocketActivity;
import com.zaltadex.stubs.SocketServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocketActivityTest extends AppTestBase {

    private SocketServer socketServer;
    private Socket watcher;

    @Before
    public void startSocketServer() throws Exception {
        // Port 0 lets the server choose a free port, which is read back with port().
        socketServer = SocketServer.start(0);
        Constant.SOCKET_URL = "http://127.0.0.1:" + socketServer.port();
    }

    @After
    public void stopSocketServer() {
        // watcher is only assigned inside the test, so it is still null if the test ended before
        // creating it.
        if (watcher != null) {
            watcher.close();
        }
        socketServer.stop();
    }

    @Test
    public void aTapWithANameShowsTheServersAnswerAnEmptyFieldSendsNothingAndClosingDisconnects() throws Exception {
        // A second client in the room sees everything the screen sends, in order.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        IO.Options options = new IO.Options();
        // forceNew gives the watcher its own connection instead of a manager shared with the
        // screen's socket.
        options.forceNew = true;
        watcher = IO.socket(Constant.SOCKET_URL, options);
        watcher.on("join", args -> seen.add("join " + ((JSONObject) args[0]).optString("username")));
        watcher.on("sendmessage", args -> seen.add("sendmessage " + args[0] + " " + args[1]));
        watcher.connect();
        watcher.emit("join", "watcher");
        // Waiting for the watcher's own join ensures it is in the room before the screen connects,
        // so none of the screen's events are missed.
        waitUntil(() -> seen.contains("join watcher"));

        ActivityController<SocketActivity> controller = Robolectric.buildActivity(SocketActivity.class).setup();
        SocketActivity activity = controller.get();
        Field field = SocketActivity.class.getDeclaredField("mSocket");
        field.setAccessible(true);
        Socket socket = (Socket) field.get(activity);
        waitUntil(socket::connected);

        EditText name = activity.findViewById(R.id.email_et);
        TextView answer = activity.findViewById(R.id.name_email_tv);
        // The first tap has an empty field; the expected event list shows it emitted nothing.
        activity.findViewById(R.id.forgot_password_btn).performClick();
        name.setText("ann");
        activity.findViewById(R.id.forgot_password_btn).performClick();
        assertEquals("", name.getText().toString());

        waitUntil(() -> answer.getText().toString().startsWith("Username : "));
        // The answer text shows the server's reply to the screen's join; the screen's events carry
        // nickname and sampleuser, as the expected list below shows.
        assertEquals("Username : nickname \n message : nickname has joined", answer.getText().toString());
        // A marker sent after the taps on the screen's own connection arrives after all they sent.
        socket.emit("join", "marker");
        waitUntil(() -> seen.contains("join marker"));
        assertEquals(Arrays.asList("join watcher", "join nickname", "sendmessage nickname sampleuser", "join marker"), seen);

        activity.findViewById(R.id.back_img).performClick();
        assertTrue(activity.isFinishing());
        // Driving the lifecycle through destroy disconnects the screen's socket; the test then
        // waits for the disconnect and checks that the join listener was removed.
        controller.pause().stop().destroy();
        waitUntil(() -> !socket.connected());
        assertFalse(socket.hasListeners("join"));
    }
}
