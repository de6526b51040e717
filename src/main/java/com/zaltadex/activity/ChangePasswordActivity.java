/*
 * Lets the signed-in user change their password. The button first runs local checks on the three
 * fields and only then sends a change_password request with the stored user id, auth token,
 * current password and new password. The reply comes back to getSuccessResponce with request code
 * 21. On success the screen closes, on status "4" the session is cleared and the login screen
 * starts fresh, and otherwise the server message is shown.
 */
package com.zaltadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordActivity extends SuperActivity implements View.OnClickListener{

    ImageView back_img;
    TextView title_tv;
    Button change_password_btn;

    /**
     * Input fields for the current password, the new password and the confirmation; only the first
     * two are sent to the server.
     */
    EditText existing_password_tv, new_password_tv, confirm_password_et;

    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        init();
    }

    private void init() {
        existing_password_tv = findViewById(R.id.existing_password_tv);
        new_password_tv = findViewById(R.id.new_password_tv);
        confirm_password_et = findViewById(R.id.confirm_password_et);
        title_tv = findViewById(R.id.title_tv);
        back_img = findViewById(R.id.back_img);
        change_password_btn = findViewById(R.id.change_password_btn);

        change_password_btn.setOnClickListener(this);
        back_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                Utils.hideKeyboard(this);
                finish();
               break;
            case R.id.change_password_btn:
                // The request is sent only when every local check passes; a failed check has
                // already shown its own toast.
                if (validateFields()){
                    changePasswordApiCall();
                }
                break;
        }
    }

    private void changePasswordApiCall() {
        urlParameter = new HashMap<>();
        urlParameter.put("user_id", CommonUtility.getGlobalString(this, "user_id"));
        urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(this, "mobile_auth_token"));
        // Both passwords are trimmed, so leading or trailing spaces typed by the user are never
        // sent. The appended empty string changes nothing.
        urlParameter.put("current_password", existing_password_tv.getText().toString().trim()+"");
        urlParameter.put("new_password", new_password_tv.getText().toString().trim()+"");
        vollyApiActivity = null;
        // The request code 21 is what getSuccessResponce checks before it handles the reply.
        vollyApiActivity = new VollyApiActivity(this, this, urlParameter, "change_password", 21);
    }


    /**
     * Checks run in order and stop at the first failure, which shows its toast and returns false.
     * Example: current "abc" with new "12345" fails the length check (5 < 6); new "123456" with
     * confirm "123457" fails the match check. The current password has no length rule at all.
     */
    private boolean validateFields() {
        String existing_password = existing_password_tv.getText().toString().trim();
        String new_password = new_password_tv.getText().toString().trim();
        String confirm_password = confirm_password_et.getText().toString().trim();
        // After trim, the length test decides; a field holding only spaces therefore counts as
        // empty.
        if (existing_password == null || existing_password.length() == 0 || existing_password.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter Existing Password.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (new_password == null || new_password.length() == 0 || new_password.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter New Password.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (new_password.length() < 6) {
            Toast.makeText(this, "Password must be at least 6 characters.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // equals is case-sensitive, so "Secret1" and "secret1" count as different passwords.
        if (!confirm_password.equals(new_password)) {
            Toast.makeText(this, "Password and Confirm password must be same", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void getSuccessResponce(JSONObject response, int REQCODE) {
        // Replies with any other request code are ignored.
        if (REQCODE == 21){
            try{
                showLog("CHANGE_PASSWORD_ID : " + response);
                // getJSONObject throws when "data" is missing; the catch prints the exception and
                // nothing is shown to the user.
                JSONObject dataObject = response.getJSONObject("data");

                if (dataObject.optString("status").equalsIgnoreCase("1")) {
                    showToast(dataObject.optString("msg"));
                    // Closing the screen on success returns the user to the previous screen.
                    finish();
                } else if (dataObject.optString("status").equalsIgnoreCase("4")) {
                    showToast(dataObject.optString("msg"));
                    // Status "4" runs the same logout flow as the other screens: it clears the
                    // stored session, then starts LoginActivity in a new, emptied task.
                    CommonUtility.setGlobalString(this, "user_id", "");
                    CommonUtility.clear(this);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(dataObject.optString("msg"));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Error replies are ignored, so a failed request leaves the form as it was with no message.
     */
    @Override
    public void getErrorResponce(String msg, int REQCODE) {
    }

    @Override
    public void getFinalLogger(JSONObject response, int REQCODE) {
    }
}
