package com.zaltadex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.MultipartUtility;
import com.zaltadex.stubs.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/** Starts the backend replacement on a free port, points the app's server address at it, and helps tests wait. */
public abstract class AppTestBase {

    protected BackendServer server;
    protected Context context;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start(0);
        Constant.BASE_URL = server.baseUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Whether Picasso has put the picture it loaded into the view. */
    public static boolean loaded(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Idles the main looper, moving its clock, until the condition holds; Volley and Picasso answer from their own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the backend as the app does and returns the answer's "data" object. */
    protected JSONObject call(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "App/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Posts a multipart form with one file as the given user, through the app's own MultipartUtility; returns "data". */
    protected JSONObject upload(JSONObject user, String endpoint, String fileField, File file, String... fields) throws Exception {
        MultipartUtility form = new MultipartUtility(server.baseUrl() + "App/" + endpoint, "UTF-8", context);
        form.addFormField("user_id", user.getString("user_id"));
        form.addFormField("mobile_auth_token", user.getString("mobile_auth_token"));
        for (int i = 0; i < fields.length; i += 2) {
            form.addFormField(fields[i], fields[i + 1]);
        }
        form.addFilePart(fileField, file.getPath());
        JSONObject data = new JSONObject(form.finish()).getJSONObject("data");
        if (!data.getString("status").equals("1")) {
            throw new AssertionError(endpoint + ": " + data);
        }
        return data;
    }

    /** A verified user made through the backend's signup and account_verification; returns its details. */
    protected JSONObject newUser(String username, String email, String password) throws Exception {
        call("signup", "email", email, "password", password, "username", username,
                "first_name", username, "last_name", "Tester", "date_of_birth", "Jun 20, 2000", "mobile_number", "5551234567");
        return call("account_verification", "email", email, "verification_code", server.lastCode(email))
                .getJSONObject("details");
    }

    /** Stores a signed-in user the way LoginActivity does after a successful sign-in. */
    protected void signIn(JSONObject details) {
        for (Iterator<String> keys = details.keys(); keys.hasNext(); ) {
            String key = keys.next();
            CommonUtility.setGlobalString(context, key, details.optString(key));
        }
    }
}
