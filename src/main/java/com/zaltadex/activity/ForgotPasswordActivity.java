/*
 * Collects an email address and checks that it is non-empty and passes Constant.emailValidator. It
 * then builds a VollyApiActivity for "forgot_password" with the email as the "email" parameter and
 * request code 2. The reply reaches getSuccessResponce. Status "1" shows the message, opens the
 * reset password screen with the email as an extra and closes this one. Status "4" does nothing,
 * and any other status shows the message.
 */
package com.zaltadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPasswordActivity extends SuperActivity implements View.OnClickListener {

    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;
    EditText email_et;
    Button forgot_password_btn;
    ImageView back_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    private void init() {

        email_et = (EditText) findViewById(R.id.email_et);
        forgot_password_btn = (Button) findViewById(R.id.forgot_password_btn);
        back_img = (ImageView) findViewById(R.id.back_img);
        forgot_password_btn.setOnClickListener(this);
        back_img.setOnClickListener(this);
    }

    private boolean validateFields() {
        String email_str = email_et.getText().toString().trim();

        // The text is trimmed first, so input made only of spaces gets the "Please enter email."
        // toast.
        if (email_str.length() == 0 || email_str == null || email_str.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter email.", Toast.LENGTH_SHORT).show();
            return false;

        } else if (!Constant.emailValidator(email_str)) {
            Toast.makeText(this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }

    private void forgotPasswordApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("email", "" + email_et.getText().toString().trim());
        vollyApiActivity = null;
        // Request code 2 is what getSuccessResponce matches to recognise this call's reply.
        vollyApiActivity = new VollyApiActivity(ForgotPasswordActivity.this, ForgotPasswordActivity.this, urlParameter, "forgot_password", 2);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.forgot_password_btn:
                Utils.hideKeyboard(this);
                // On failed validation the screen stays as it is, with the toast from
                // validateFields as the only feedback.
                if (validateFields()) {
                    forgotPasswordApiCall();

                }
                break;

        }
    }

    @Override
    public void getSuccessResponce(JSONObject jsonObject, int requestCode) {
        try {
            Log.v("devuser", "JSONObject" + jsonObject);
            // If the reply has no "data" object, optString throws; the catch prints it and no
            // toast appears.
            JSONObject jsobj = jsonObject.optJSONObject("data");
            String msg = jsobj.optString("msg");
            if (requestCode == 2) {

                if (jsobj.optString("status").equalsIgnoreCase("1")) {
                    showToast(msg);
                    Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                    // The email is read again from the field and handed to the reset screen.
                    // finish removes this screen, so going back from the reset screen does not
                    // return here.
                    intent.putExtra("email", "" + email_et.getText().toString().trim());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();


                } else if (jsobj.optString("status").equalsIgnoreCase("4")) {
                } else {
                    showToast(msg);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

    @Override
    public void getErrorResponce(String msg, int requestCode) {

    }
}
