/*
 * Shows the settings menu. Each row opens another screen, writes a feedback email, shares the
 * app's store link or asks to sign out. Sign-out goes through askForLogout, which asks for
 * confirmation, checks the network and sends a logout request with code 6. getSuccessResponce
 * handles that code: on status 1 or 4 it clears stored login data and restarts at LoginActivity
 * with the back stack cleared, and on any other status it only shows the server message.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.NetworkConsumer;
import com.zaltadex.network.SuperActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles every row's click in one onClick and also receives the logout response as a listener.
 */
public class SettingActivity extends SuperActivity implements View.OnClickListener {

    ImageView back_img;
    TextView edit_profile_tv, change_password_tv, blocked_user_tv, feedback_contact_us_tv, invite_contact_tv, term_of_use_tv, privacy_policy_tv, about_us_tv, share_app_tv, sign_out_tv;

    Activity activity;
    HashMap<String, String> urlParameter;
    VollyApiActivity vollyApiActivity;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        this.activity = SettingActivity.this;
        this.context = SettingActivity.this;

        init();
    }

    private void init() {

        back_img = (ImageView) findViewById(R.id.back_img);

        edit_profile_tv = (TextView) findViewById(R.id.edit_profile_tv);
        change_password_tv = (TextView) findViewById(R.id.change_password_tv);
        blocked_user_tv = (TextView) findViewById(R.id.blocked_user_tv);
        feedback_contact_us_tv = (TextView) findViewById(R.id.feedback_contact_us_tv);
        invite_contact_tv = (TextView) findViewById(R.id.invite_contact_tv);
        term_of_use_tv = (TextView) findViewById(R.id.term_of_use_tv);
        privacy_policy_tv = (TextView) findViewById(R.id.privacy_policy_tv);
        about_us_tv = (TextView) findViewById(R.id.about_us_tv);
        share_app_tv = (TextView) findViewById(R.id.share_app_tv);
        sign_out_tv = (TextView) findViewById(R.id.sign_out_tv);


        // Every row, including the back arrow, shares this activity as its click listener, and
        // onClick tells them apart by view id.
        back_img.setOnClickListener(this);

        edit_profile_tv.setOnClickListener(this);
        change_password_tv.setOnClickListener(this);
        blocked_user_tv.setOnClickListener(this);
        feedback_contact_us_tv.setOnClickListener(this);
        invite_contact_tv.setOnClickListener(this);
        term_of_use_tv.setOnClickListener(this);
        privacy_policy_tv.setOnClickListener(this);
        about_us_tv.setOnClickListener(this);
        share_app_tv.setOnClickListener(this);
        sign_out_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                Utils.hideKeyboard(SettingActivity.this);

                // Back closes this screen directly, after hiding any open keyboard.
                finish();

                break;
            case R.id.edit_profile_tv:
                Utils.hideKeyboard(SettingActivity.this);
                startActivity(new Intent(activity, EditProfileActivity.class));
                // A zero transition makes the next screen appear without animation; the other
                // screen openings do the same.
                overridePendingTransition(0, 0);
                break;
            case R.id.change_password_tv:
                Utils.hideKeyboard(SettingActivity.this);
                startActivity(new Intent(activity, ChangePasswordActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.blocked_user_tv:
                Utils.hideKeyboard(SettingActivity.this);
                startActivity(new Intent(activity, BlockedUserActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.feedback_contact_us_tv:
                Utils.hideKeyboard(SettingActivity.this);

                // ACTION_SENDTO with a bare mailto address limits the chooser to email apps, with
                // the recipient and subject prefilled.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@support-mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                // startActivity is called only when some app can handle the intent, which avoids
                // ActivityNotFoundException on a device without an email app.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }




                break;
            case R.id.invite_contact_tv:
                Utils.hideKeyboard(SettingActivity.this);

                break;
            case R.id.term_of_use_tv:
                Utils.hideKeyboard(SettingActivity.this);

                Intent termsIntent = new Intent(activity,TermsConditionsActivity.class);
                // Terms of use and privacy policy both open TermsConditionsActivity. The comeFrom
                // extra tells that screen which text to show.
                termsIntent.putExtra("comeFrom","terms_of_use");
                startActivity(termsIntent);
                overridePendingTransition(0, 0);

                break;
            case R.id.privacy_policy_tv:
                Utils.hideKeyboard(SettingActivity.this);


                Intent privacyIntent = new Intent(activity,TermsConditionsActivity.class);
                privacyIntent.putExtra("comeFrom","privacy_policy");
                startActivity(privacyIntent);
                overridePendingTransition(0, 0);


                break;
            case R.id.about_us_tv:
                Utils.hideKeyboard(SettingActivity.this);

                startActivity(new Intent(activity, AboutUsActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.share_app_tv:
                Utils.hideKeyboard(SettingActivity.this);

                // The store link is built from the running package name, so it points at whichever
                // build is installed.
                String ShareLinkUrl = "http://play.google.com/store/apps/details?id=" + context.getPackageName();

                CommonUtility.shareApp(context, ShareLinkUrl);
                break;
            case R.id.sign_out_tv:
                Utils.hideKeyboard(SettingActivity.this);

                askForLogout();
                break;

        }
    }

    /////////========================For Logout====================////////////

    public void askForLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        // setCancelable(false) stops Back or an outside tap from dismissing the dialog, so the
        // user must choose Yes or No.
        builder.setMessage("Are you sure, you want to sign out?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With no connection no request is sent; the dialog closes and a toast
                        // explains why.
                        if (new NetworkConsumer(context).isNetworkAvailable()) {

                            urlParameter = new HashMap<>();
                            urlParameter.put("user_id", CommonUtility.getGlobalString(activity, "user_id"));
                            urlParameter.put("mobile_auth_token", CommonUtility.getGlobalString(activity, "mobile_auth_token"));
                            vollyApiActivity = null;
                            // Request code 6 matches the logout branch in getSuccessResponce.
                            vollyApiActivity = new VollyApiActivity(activity, SettingActivity.this, urlParameter, "logout", 6);

                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(context, "Internet connection is not available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void getSuccessResponce(JSONObject jsonObject, int requestCode) {
        try {
            Log.v("AppLog","JSONObject"+jsonObject);
            // A missing data object makes DataObject null, so the next line throws and the catch
            // swallows it, leaving the user on this screen.
            JSONObject DataObject=jsonObject.optJSONObject("data");
            String message=DataObject.optString("msg");

            switch(requestCode) {
                // logout request
                case 6:

                    if (DataObject.optString("status").equalsIgnoreCase("1")) {


                        // On a successful logout the app clears stored data and blanks the user id
                        // before opening the login screen.
                        CommonUtility.clear(activity);
                        CommonUtility.setGlobalString(activity, "user_id", "");

                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // CLEAR_TASK with NEW_TASK removes all earlier screens, so Back from the
                        // login screen cannot reach signed-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    } else if (DataObject.optString("status").equalsIgnoreCase("4")) {

                        // Status 4 shows the server message, then clears the stored login data
                        // just as a normal logout does.
                        showToast(message);

                        CommonUtility.setGlobalString(context, "user_id", "");
                        CommonUtility.clear(context);

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        finish();

                    } else {
                        // Any other status only shows the server message, and the user stays
                        // signed in on this screen.
                        showToast(message);

                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getErrorResponce(String message, int requestCode) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

}
