/*
 * Second step of password recovery: the user types the emailed verification number, a new password
 * and its confirmation. The email comes in as the "email" intent extra and is shown in email_tv,
 * and both requests read it back from that view. The resend link sends "forgot_password" with code
 * 2; the reset button validates the fields and then sends "reset_password" with code 5. A
 * successful reset returns to LoginActivity with the task cleared.
 */
package com.zaltadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordActivity extends SuperActivity implements View.OnClickListener {

    ImageView back_img;
    Button reset_password_btn;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    TextView email_tv,resend_otp_tv;
    EditText otp_et,password_et,confirm_password_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();

    }
    private void init() {
        email_tv=findViewById(R.id.email_tv);
        otp_et=findViewById(R.id.otp_et);
        password_et=findViewById(R.id.password_et);
        confirm_password_et=findViewById(R.id.confirm_password_et);
        reset_password_btn=findViewById(R.id.reset_password_btn);
        back_img=findViewById(R.id.back_img);
        resend_otp_tv= findViewById(R.id.resend_otp_tv);

        reset_password_btn.setOnClickListener(this);
        back_img.setOnClickListener(this);

        // email_tv is the only place the email is kept, so every request depends on this line
        // having run.
        email_tv.setText(getIntent().getStringExtra("email"));
        clickHere();
    }

    /**
     * The resend link gets its own listener instead of going through onClick, so resend_otp_tv
     * never reaches that switch.
     */
    public void clickHere() {
        resend_otp_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                resentOTPApi();
            }
        });
    }

    /**
     * Fields are trimmed first and checked in order; the first failure shows its toast and returns
     * false. For example "abc12" fails the length rule, and "abc123" with confirmation "abc124"
     * fails the match rule.
     */
    private boolean validateResetFields() {
        String otp=""+otp_et.getText().toString().trim();
        String new_password=""+password_et.getText().toString().trim();
        String confirm_password=""+confirm_password_et.getText().toString().trim();
        if(otp==null || otp.length()==0 || otp.equalsIgnoreCase("")){
            Toast.makeText(this, "Please enter Verification Number.", Toast.LENGTH_SHORT).show();
            return false;
        }else if(new_password==null || new_password.length()==0 || new_password.equalsIgnoreCase("")){
            Toast.makeText(this, "Please enter Password.", Toast.LENGTH_SHORT).show();
            return false;
        }else if(new_password.length()<6){
            Toast.makeText(this, "Password must be at least 6 characters.", Toast.LENGTH_SHORT).show();
            return false;
        }else if(confirm_password==null || confirm_password.length()==0 || confirm_password.equalsIgnoreCase("")){
            Toast.makeText(this, "Please enter Confirm Password.", Toast.LENGTH_SHORT).show();
            return false;
        }else if(!confirm_password.equals(""+new_password)){
            Toast.makeText(this, "Password and Confirm Password must be same.", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }

    private void resentOTPApi() {
        urlParameter = new HashMap<>();
        // Resending reuses the forgot-password endpoint with the same email, and its reply is
        // handled under code 2.
        urlParameter.put("email", ""+email_tv.getText().toString().trim());
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(ResetPasswordActivity.this, ResetPasswordActivity.this, urlParameter, "forgot_password", 2);
    }

    private void resetPasswordApi() {
        urlParameter = new HashMap<>();
        urlParameter.put("email", ""+email_tv.getText().toString().trim());
        // The typed verification number is sent as the reset token.
        urlParameter.put("reset_token", ""+otp_et.getText().toString().trim());
        // The trimmed password is sent, the same value that passed validation.
        urlParameter.put("new_password",""+password_et.getText().toString().trim());

        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(ResetPasswordActivity.this, ResetPasswordActivity.this, urlParameter, "reset_password", 5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
                break;

            case R.id.reset_password_btn:
                Utils.hideKeyboard(this);

                // No request is sent unless every check passes.
                if(validateResetFields()){
                    resetPasswordApi();
                }

                break;
        }
    }

    @Override
    public void getErrorResponce(String msg, int request_code) {

    }

    @Override
    public void getSuccessResponce(JSONObject response, int request_code) {

        try {
            // A reply without "data" makes the next line throw, and the catch below swallows it
            // without a toast.
            JSONObject jsonObject_data = response.optJSONObject("data");
            String msg = "" + jsonObject_data.optString("msg");
            switch (request_code) {

                // resend OTP
                case 2:
                    Log.v("AppLog", "FORGOT_PASSWORD_ID : " + response);
                    // Both branches show the server message, so the user sees the outcome whether
                    // or not the resend succeeded.
                    if (jsonObject_data.optString("status").equalsIgnoreCase("1")) {

                        showToast(msg);

                    }else{
                        showToast(msg);
                    }
                    break;

                // reset password
                case 5:
                    Log.v("AppLog", "RESET_PASSWORD_ID : " + response);
                    if (jsonObject_data.optString("status").equalsIgnoreCase("1")) {
                        showToast(msg);
                        // NEW_TASK with CLEAR_TASK drops this screen and any earlier recovery
                        // screens, so Back cannot return to the reset form.
                        Intent intent= new Intent(ResetPasswordActivity.this,LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }else{
                        showToast(msg);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int request_code) {

    }
}
