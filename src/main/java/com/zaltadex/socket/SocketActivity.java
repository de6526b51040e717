/*
 * Screen with an email field and a button that exercises a Socket.IO connection. The socket is
 * created when the activity object is built, gets a listener for "join" events and connects in
 * onCreate, and is disconnected in onDestroy. Pressing the button sends fixed join and sendmessage
 * events once the email field is non-empty. Each incoming join event with username and message
 * fields is shown in name_email_tv. Email validation and a Volley forgot-password request sit
 * beside this socket flow, and the Volley callbacks are empty.
 */
package com.zaltadex.socket;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketActivity extends SuperActivity implements View.OnClickListener {

    HashMap<String, String> urlParameter;
    EditText email_et;
    ImageView back_img;
    VollyApiActivity vollyApiActivity;
    TextView name_email_tv;
    Button forgot_password_btn;

    private Socket mSocket;
    {
        // Runs as part of construction, before onCreate, so mSocket exists for the listener and
        // connect calls there; a URISyntaxException is caught and ignored.
        try {
            mSocket = IO.socket(Constant.SOCKET_URL);
        } catch (URISyntaxException e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_socket);

        // The listener is registered before connect so a join event arriving right after
        // connecting is not missed.
        mSocket.on("join", onNewMessage);
        mSocket.connect();

        // init runs after setContentView because findViewById needs the inflated layout.
        init();
    }

    private void init() {

        name_email_tv = (TextView) findViewById(R.id.name_email_tv);
        email_et = (EditText) findViewById(R.id.email_et);
        forgot_password_btn = (Button) findViewById(R.id.forgot_password_btn);
        back_img = (ImageView) findViewById(R.id.back_img);

        forgot_password_btn.setOnClickListener(this);
        back_img.setOnClickListener(this);

    }

    private boolean validateFields()
    {
        String email = email_et.getText().toString().trim();

        // The trimmed text is never null here, so the length check decides; for example "  " trims
        // to "" and shows the first toast, while "a@b" goes on to Constant.emailValidator.
        if( email == null || email.length() == 0 || email.equalsIgnoreCase("")) {
            Toast.makeText(SocketActivity.this, "Please enter email.", Toast.LENGTH_SHORT).show();
            return false;
        }else if (!Constant.emailValidator(email)){
            Toast.makeText(SocketActivity.this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void forgotPasswordApiCall(){
        urlParameter = new HashMap<String, String>();
        urlParameter.put("email", ""+email_et.getText().toString().trim());
        vollyApiActivity = null;
        // A new request object is built on each call, with the trimmed email as its only
        // parameter.
        vollyApiActivity = new VollyApiActivity(this, SocketActivity.this, urlParameter, "forgot_password",2);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.forgot_password_btn:
                Utils.hideKeyboard(this);
                attemptSend();
                break;

            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;
        }
    }

    private void attemptSend() {
        String message = email_et.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            return;
        }

        // The field is cleared before emitting, and the emitted values are fixed strings, so the
        // typed text only decides whether anything is sent.
        email_et.setText("");
        mSocket.emit("join", "nickname");
        mSocket.emit("sendmessage", "nickname", "sampleuser");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects first, then removes the join listener so the socket no longer holds this
        // activity's callback.
        mSocket.disconnect();
        mSocket.off("join", onNewMessage);
    }

    /**
     * Empty response callbacks required by the base class, so API results are not acted on here.
     */
    @Override
    public void getErrorResponce(String errorMsg, int TAG_ID) {
    }

    @Override
    public void getFinalLogger(JSONObject loggerObj, int TAG_ID) {
    }

    @Override
    public void getSuccessResponce(JSONObject successObj, int TAG_ID) {
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            Log.v("sampleuser","args : "+args);

            // call runs on the socket's thread, so the view update is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Assumes the first argument is a JSONObject; a payload missing username or
                    // message throws JSONException and is dropped without touching the view.
                    JSONObject data = (JSONObject) args[0];
                    Log.v("sampleuser","data : "+data);

                    String username;
                    String message;
                    try {
                        username = data.getString("username");
                        message = data.getString("message");
                    } catch (JSONException e) {
                        return;
                    }

                    // add the message to view
                    name_email_tv.setText("Username : " + username + " \n" + " message : " + message);

                    Log.v("sampleuser","New Message : Username : " + username + " \n" + " message : " + message);

                }
            });
        }
    };
}
