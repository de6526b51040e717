/*
 * Runs a sign-in screen that accepts an email and password, a Facebook login or a Google login,
 * and sends all three through one shared login request. Each path fills the static profile fields,
 * sets login_type and then calls loginApiCall, which posts those fields together with the password
 * box text and the push token under request code 1. getSuccessResponce branches on the server's
 * status. Status 1 stores the returned profile through CommonUtility and opens HomeActivity,
 * status 2 opens sign-up, and status 3 opens a four-digit OTP sheet whose verify button sends
 * request code 4. Facebook results come back through onActivityResult into the CallbackManager
 * that onCreate creates, so the SDK setup and callback registration in onCreate must happen before
 * any Facebook tap. Google results come back under RC_SIGN_IN.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own click, Google connection-failure and focus listener. onFocusChange moves the
 * caret to the end of whichever OTP digit box gains focus.
 */
public class LoginActivity extends SuperActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,View.OnFocusChangeListener{
    Button login_btn, fb_btn, google_btn;
    EditText email_et, password_et;
    VollyApiActivity vollyApiActivity;
    HashMap<String, String> urlParameter;
    Activity activity;
    Context context;
    /**
     * Static, so these values outlive any one instance and hold whatever the most recent sign-in
     * path wrote. loginApiCall reads all of them, so a field that the current path does not set
     * keeps its earlier value.
     */
    public static String email = "", fb_id = "", google_id = "", firstName = "", lastName = "", gender = "", profile = "", login_type = "";
    /**
     * Push token sent as device_id with every login request. It is filled once in onCreate.
     */
    private String regid = "";
    /**
     * Created in fbcallBack. onActivityResult forwards every non-Google result to it, so it must
     * exist before any activity result arrives.
     */
    public CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from Facebook
     * results.
     */
    private static final int RC_SIGN_IN = 7;
    TextView forgotpass_tv;

    TextView sing_up_tv;
    EditText et_code_digit_1, et_code_digit_2, et_code_digit_3, et_code_digit_4;
    /**
     * Holds the OTP sheet that is currently shown, so the resend and close listeners can dismiss
     * it. Each call to showUserVerificationPopup replaces it.
     */
    private BottomSheetDialog dialog;

    /**
     * Order matters here. The Facebook SDK is set up first, then the token is read, the views and
     * Google client are built, and finally the Facebook callback is registered before the user can
     * tap anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        context = this;
        facebookSDKInitialize();
        // Appending "" turns a null token into the text "null" rather than a null reference, so
        // regid itself is never null.
        regid = FirebaseInstanceId.getInstance().getToken() + "";
        showLog("regid : " + regid);
        initlization();
        fbcallBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the views, routes their clicks to onClick, and builds the Google client that signIn
     * later uses to get its intent.
     */
    private void initlization() {
        login_btn = (Button) findViewById(R.id.login_btn);
        fb_btn = (Button) findViewById(R.id.fb_btn);
        google_btn = (Button) findViewById(R.id.google_btn);
        email_et = (EditText) findViewById(R.id.email_et);
        password_et = (EditText) findViewById(R.id.password_et);
        forgotpass_tv=(TextView)findViewById(R.id.forgotpass_tv);
        sing_up_tv=(TextView)findViewById(R.id.sing_up_tv);


        login_btn.setOnClickListener(this);
        fb_btn.setOnClickListener(this);
        google_btn.setOnClickListener(this);
        forgotpass_tv.setOnClickListener(this);
        sing_up_tv.setOnClickListener(this);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. Without
        // this line the "Sign Up" part would not react.
        sing_up_tv.setMovementMethod(LinkMovementMethod.getInstance());
        sing_up_tv.setText(addClickablePart("Don't have an account? Sign Up"));

        // Asks Google for the email and basic profile, which handleSignInResult reads as the
        // email, given name, family name and photo.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and reports
        // connection failures to this activity's onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,  this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Builds one parameter map for every login type, and the server tells the type apart by
     * login_type. Unused ids are sent as empty strings. For example, an email login sends fb_id ""
     * and google_id "" unless a previous social attempt left values in them.
     */
    private void loginApiCall() {

        urlParameter = new HashMap<>();

        urlParameter.put("email", "" + email);
        // The password is always read from the text box, even for Facebook or Google logins, where
        // the box may be empty.
        urlParameter.put("password", "" + password_et.getText().toString().trim());
        urlParameter.put("device_id", "" + regid);
        urlParameter.put("device_type", "android");
        urlParameter.put("login_type", login_type);
        urlParameter.put("fb_id", "" + fb_id);
        // fullname joins the two names with a space. If both names are empty the result is a
        // single space.
        urlParameter.put("fullname", firstName+" "+lastName);
        urlParameter.put("firstName", ""+firstName);
        urlParameter.put("lastName", ""+lastName);
        urlParameter.put("phone_number", "");
        urlParameter.put("picture", ""+profile);
        urlParameter.put("google_id", "" + google_id);
        vollyApiActivity = null;
        // Constructing VollyApiActivity with this activity and code 1 issues the "login" call.
        // Code 1 is the case that getSuccessResponce handles for the answer.
        vollyApiActivity = new VollyApiActivity(context, LoginActivity.this, urlParameter, "login", 1);
    }

    private boolean validateFields() {
        email = email_et.getText().toString().trim();
        String password = password_et.getText().toString().trim();
        if (email.length()==0 ||  email== null || email.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter email.", Toast.LENGTH_SHORT).show();
            return false;
        } else if(!Constant.emailValidator(email)){
            Toast.makeText(this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
            return false;
        }

        else if (password.length()==0 ||  password== null || password.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter password.", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (password.length()<6) {
            Toast.makeText(this, "Password length should between 6-30 chatacters.", Toast.LENGTH_SHORT).show();
            return false;
        }

        else {
            return true;
        }
    }

    @Override
    public void getErrorResponce(String error, int requestCode) {
    }

    /**
     * The server answer is read from the "data" object. Its "status" string picks the branch and
     * "msg" supplies the toast text. Any exception, such as one caused by a missing "data" object,
     * is caught and only printed, so the screen stays as it is.
     */
    @Override
    public void getSuccessResponce(JSONObject resultJSON, int requestCode) {
        try {
            JSONObject jsonObject = resultJSON.optJSONObject("data");
            String msg = jsonObject.optString("msg");
            switch (requestCode) {
                // login request
                case 1:
                    // Status 1 means logged in. The details are copied key by key into global
                    // storage, where later screens read the session, such as user_id and
                    // mobile_auth_token.
                    if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                        JSONObject detailsJsonObject = jsonObject.optJSONObject("details");
                        CommonUtility.setGlobalString(activity, "user_id", detailsJsonObject.optString("user_id"));
                        CommonUtility.setGlobalString(activity, "mobile_auth_token", detailsJsonObject.optString("mobile_auth_token"));
                        CommonUtility.setGlobalString(activity, "email", detailsJsonObject.optString("email"));
                        CommonUtility.setGlobalString(activity, "mobile", detailsJsonObject.optString("mobile"));
                        CommonUtility.setGlobalString(activity, "login_type", detailsJsonObject.optString("login_type"));
                        CommonUtility.setGlobalString(activity, "first_name", detailsJsonObject.optString("first_name"));
                        CommonUtility.setGlobalString(activity, "last_name", detailsJsonObject.optString("last_name"));
                        CommonUtility.setGlobalString(activity, "username", detailsJsonObject.optString("username"));
                        CommonUtility.setGlobalString(activity, "dob", detailsJsonObject.optString("dob"));
                        CommonUtility.setGlobalString(activity, "badge_count", detailsJsonObject.optString("badge_count"));
                        CommonUtility.setGlobalString(activity, "unread_notification", detailsJsonObject.optString("unread_notification"));
                        CommonUtility.setGlobalString(activity, "fullname", detailsJsonObject.optString("fullname"));
                        CommonUtility.setGlobalString(activity, "username", detailsJsonObject.optString("username"));
                        CommonUtility.setGlobalString(activity, "tagline", detailsJsonObject.optString("tagline"));
                        CommonUtility.setGlobalString(activity, "profile_pic", detailsJsonObject.optString("profile_pic") + "");
                        CommonUtility.setGlobalString(activity, "description", detailsJsonObject.optString("description"));
                        CommonUtility.setGlobalString(activity, "total_subscribed", detailsJsonObject.optString("total_subscribed"));
                        CommonUtility.setGlobalString(activity, "total_likes", detailsJsonObject.optString("total_likes"));
                        CommonUtility.setGlobalString(activity, "unread_notification", detailsJsonObject.optString("unread_notification"));
                        // finish() removes the login screen, so Back from HomeActivity does not
                        // return here.
                        startActivity(new Intent(activity, HomeActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                    } else if (jsonObject.optString("status").equalsIgnoreCase("2")) {
                        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(activity, SignUpActivity.class));
                        overridePendingTransition(0, 0);
                    } else if (jsonObject.optString("status").equalsIgnoreCase("3")) {
                        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
                        showUserVerificationPopup();
                    } else {
                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // account verification request
                case 4:
                    if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                        JSONObject detailsJsonObject = jsonObject.optJSONObject("details");
                        CommonUtility.setGlobalString(activity, "user_id", detailsJsonObject.optString("user_id"));
                        CommonUtility.setGlobalString(activity, "mobile_auth_token", detailsJsonObject.optString("mobile_auth_token"));
                        CommonUtility.setGlobalString(activity, "email", detailsJsonObject.optString("email"));
                        CommonUtility.setGlobalString(activity, "mobile", detailsJsonObject.optString("mobile"));
                        CommonUtility.setGlobalString(activity, "login_type", detailsJsonObject.optString("login_type"));
                        CommonUtility.setGlobalString(activity, "first_name", detailsJsonObject.optString("first_name"));
                        CommonUtility.setGlobalString(activity, "last_name", detailsJsonObject.optString("last_name"));
                        CommonUtility.setGlobalString(activity, "username", detailsJsonObject.optString("username"));
                        CommonUtility.setGlobalString(activity, "dob", detailsJsonObject.optString("dob"));
                        CommonUtility.setGlobalString(activity, "badge_count", detailsJsonObject.optString("badge_count"));
                        CommonUtility.setGlobalString(activity, "unread_notification", detailsJsonObject.optString("unread_notification"));
                        CommonUtility.setGlobalString(activity, "fullname", detailsJsonObject.optString("fullname"));
                        CommonUtility.setGlobalString(activity, "username", detailsJsonObject.optString("username"));
                        CommonUtility.setGlobalString(activity, "tagline", detailsJsonObject.optString("tagline"));
                        CommonUtility.setGlobalString(activity, "profile_pic", detailsJsonObject.optString("profile_pic") + "");
                        CommonUtility.setGlobalString(activity, "description", detailsJsonObject.optString("description"));
                        CommonUtility.setGlobalString(activity, "total_subscribed", detailsJsonObject.optString("total_subscribed"));
                        CommonUtility.setGlobalString(activity, "total_likes", detailsJsonObject.optString("total_likes"));
                        CommonUtility.setGlobalString(activity, "unread_notification", detailsJsonObject.optString("unread_notification"));
                        startActivity(new Intent(activity, HomeActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                    } else if (!jsonObject.optString("status").equalsIgnoreCase("4")) {
                        showToast(msg);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFinalLogger(JSONObject resultJSON, int requestCode) {
    }

    /**
     * Handles the four tappable views. The sign-up link is handled by its span instead of this
     * method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                Utils.hideKeyboard(this);
                if (validateFields()) {
                    // login_type is set only after validation passes, so a failed check leaves the
                    // previous login_type in place.
                    login_type = "email";
                    loginApiCall();
                }
                break;
            case R.id.forgotpass_tv:
                Utils.hideKeyboard(this);
                startActivity(new Intent(this,ForgotPasswordActivity.class));
                overridePendingTransition(0,0);
                break;
            case R.id.fb_btn:
                // If a Facebook token already exists, it is logged out first so a fresh login
                // runs. In both branches the result arrives in onActivityResult and then in the
                // callback registered in fbcallBack.
                if (isLoggedIn()) {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                }
                break;
            case R.id.google_btn:
                // Only the Google path checks the network before starting. With no connection it
                // shows a toast and starts no sign-in.
                if (Constant.isNetworkAvailable(this)) {
                    login_type = "google";
                    signIn();
                } else {
                    showToast(getResources().getString(R.string.chack_network_connection));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the sign-up link text. Tapping the span clears every static profile field so that
     * SignUpActivity does not receive values left over from an earlier social login.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                fb_id = "";
                email = "";
                firstName = "";
                lastName = "";
                gender = "";
                profile = "";
                google_id = "";
                login_type = "";

                startActivity(new Intent(getApplicationContext(),SignUpActivity.class));
                overridePendingTransition(0,0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setUnderlineText(true);
            }
        };
        ssb.setSpan(clickableSpan, 23, 30, 0);
        return ssb;
    }

    /**
     * Uses the application context so the SDK does not hold a reference to this activity. onCreate
     * calls it before any LoginManager use.
     */
    protected void facebookSDKInitialize() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * True whenever the SDK holds a current Facebook access token, whether or not it came from
     * this screen.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Registers the Facebook login callback on a new CallbackManager. Only onSuccess continues, by
     * fetching the profile, while cancel and error are just logged.
     */
    void fbcallBack() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // RequestData reads the current token, so it is only started when one is present.
                if (AccessToken.getCurrentAccessToken() != null) {
                    RequestData();
                }
            }

            @Override
            public void onCancel() {
                Log.e("TAG", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("TAG", "onError");
            }
        });

    }

    /**
     * Results with code 7 are Google sign-ins. Every other code is passed to the Facebook
     * CallbackManager, which ignores codes that are not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.e("sp", "result.getStatus().getStatusMessage(): " + result.getStatus().getStatusMessage());
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the Facebook profile with the current token. When the asynchronous reply arrives, it
     * fills the static fields and sends the login request with login_type "facebook".
     */
    public void RequestData() {

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object, GraphResponse response) {
                // The fields are read from the response's JSON. If it is null, for example after a
                // failed request, nothing happens and no login is sent.
                JSONObject json = response.getJSONObject();
                if (json != null) {
                    try {
                        showLog("Response " + response);
                        firstName = json.optString("name");
                        gender = json.optString("gender");
                        email = json.optString("email");
                        // firstName is first set from "name" and then overwritten here, so only
                        // first_name remains. optString gives "" when the key is absent.
                        firstName = json.optString("first_name");
                        lastName = json.optString("last_name");
                        fb_id = json.optString("id");
                        login_type = "facebook";

                        // The picture is nested as picture.data.url. If that path is missing or
                        // malformed, the inner catch leaves profile at its earlier value and the
                        // login still goes ahead.
                        try {
                            if (json.has("picture")) {
                                profile = json.getJSONObject("picture").getJSONObject("data").getString("url");
                                Log.v("TAG", "Facebook Profile Pic==>" + profile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        loginApiCall();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        // Lists the profile fields that the Graph request must return. The callback reads only
        // some of them.
        parameters.putString("fields", "id,first_name,last_name,name,link,email,picture,gender,locale");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Starts Google's account chooser. The result comes back in onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it copies the Google account into the static fields and sends the login request
     * with login_type "google". gender is never set on this path, so it keeps any earlier value.
     */
    public void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            login_type = "google";
            GoogleSignInAccount acct = result.getSignInAccount();
            showLog("display name: " + acct.getDisplayName());
            google_id = acct.getId();
            String personName = acct.getDisplayName();
            firstName = acct.getGivenName();
            lastName = acct.getFamilyName();
            email = acct.getEmail();
            try {
                // A Google account may have no photo. In that case profile is cleared to "" so an
                // earlier picture is not sent.
                if (acct.getPhotoUrl() != null) {
                    profile = acct.getPhotoUrl().toString();
                } else {
                    profile = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showLog("GoogleId==> " + google_id + " FirstName==> " + firstName + " LastName==> " + lastName + " Email==> " + email + " Gender==> " + gender + " ProfilePic==>" + profile);
            HashMap<String, String> params = new HashMap<>();

            params.put("google_id", google_id);

            if (personName != null && !personName.equals("null")) {
                params.put("full_name", "" + personName);
            }
            if (firstName != null && lastName != null && !firstName.equals("null") && !lastName.equals("null")) {
                params.put("username", firstName + lastName);
            } else if (personName != null && !personName.equals("null")) {
                params.put("username", "" + personName);
            }

            login_type = "google";
            loginApiCall();
        } else {
            // A failed or cancelled Google sign-in only logs its status and sends no request.
            Log.e("error", "google login responce " + result.getStatus().toString());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds the OTP bottom sheet. Four one-digit boxes move focus forward as digits are typed and
     * back as they are cleared, and verify sends their joined value.
     */
    private void showUserVerificationPopup() {

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.popup_verify);

        et_code_digit_1 = (EditText) dialog.findViewById(R.id.et_code_digit_1);
        et_code_digit_2 = (EditText) dialog.findViewById(R.id.et_code_digit_2);
        et_code_digit_3 = (EditText) dialog.findViewById(R.id.et_code_digit_3);
        et_code_digit_4 = (EditText) dialog.findViewById(R.id.et_code_digit_4);

        TextView resend_tv = (TextView) dialog.findViewById(R.id.resend_tv);
        resend_tv.setMovementMethod(LinkMovementMethod.getInstance());
        resend_tv.setText(addClickableResentOTP("Resend OTP"));
        // Resend closes the sheet and sends the same login request again. If the server again
        // answers status 3, a new sheet is built.
        resend_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loginApiCall();
            }
        });
        // onTextChanged fires after each edit. Here one character in box 1 moves focus to box 2.
        // Box 1 has no earlier box, so it never moves backward.
        et_code_digit_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (et_code_digit_1.getText().toString().length() == 1) {
                    et_code_digit_2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_code_digit_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Boxes 2 and 3 move forward when they hold one character and move back otherwise.
                // For example, clearing box 3 sends focus to box 2 with the caret after its digit,
                // ready for another delete.
                if (et_code_digit_2.getText().toString().length() == 1) {
                    et_code_digit_3.requestFocus();
                } else {
                    et_code_digit_1.requestFocus();
                    et_code_digit_1.setSelection(et_code_digit_1.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_code_digit_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (et_code_digit_3.getText().toString().length() == 1) {
                    et_code_digit_4.requestFocus();
                } else {
                    et_code_digit_2.requestFocus();
                    et_code_digit_2.setSelection(et_code_digit_2.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_code_digit_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Box 4 is the last box, so it only moves back, to box 3, when it is cleared.
                if (et_code_digit_4.getText().toString().length() != 1) {
                    et_code_digit_3.requestFocus();
                    et_code_digit_3.setSelection(et_code_digit_3.getText().length());

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextView msg_tv = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView cross_iv = (ImageView) dialog.findViewById(R.id.ib_cross);

        msg_tv.setText("Please Enter OTP.");

        Button verify_tv = (Button) dialog.findViewById(R.id.verify_tv);

        // verifyApiCalling is only called when all four boxes are non-empty. Otherwise a toast
        // asks for the OTP and no request is sent.
        verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_code_digit_1.getText().toString().isEmpty() || et_code_digit_2.getText().toString().isEmpty() || et_code_digit_3.getText().toString().isEmpty() || et_code_digit_4.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Please enter OTP.", Toast.LENGTH_SHORT).show();
                } else {
                    Utils.hideKeyboard(activity);
                    verifyApiCalling();
                }
            }
        });

        cross_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Back and outside taps do not close the sheet, so only the close icon, resend or a
        // successful verify leave it.
        dialog.setCancelable(false);
        dialog.show();
        // Clearing these flags after show() lets the dialog's text boxes take focus and bring up
        // the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Copies the window's current attributes and changes only the size, so the sheet spans the
        // full width and is as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * b is true when the view gains focus. In that case the caret goes after any digit already
     * present so the next edit replaces or deletes it.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.et_code_digit_1:
                if (b) {
                    et_code_digit_1.setSelection(et_code_digit_1.getText().length());
                }
                break;
            case R.id.et_code_digit_2:
                if (b) {
                    et_code_digit_2.setSelection(et_code_digit_2.getText().length());
                }
                break;
            case R.id.et_code_digit_3:
                if (b) {
                    et_code_digit_3.setSelection(et_code_digit_3.getText().length());
                }
                break;
            case R.id.et_code_digit_4:
                if (b) {
                    et_code_digit_4.setSelection(et_code_digit_4.getText().length());
                }
                break;
        }
    }

    /**
     * Sends the code together with the static email under request code 4, which is answered in the
     * second case of getSuccessResponce.
     */
    private void verifyApiCalling() {
        urlParameter = new HashMap<>();
        urlParameter.put("email", ""+email);
        // Joins the four trimmed boxes in order. For example, "4", "0", "7" and "1" give "4071".
        urlParameter.put("verification_code", et_code_digit_1.getText().toString().trim() + et_code_digit_2.getText().toString().trim() + et_code_digit_3.getText().toString().trim() + et_code_digit_4.getText().toString().trim());
        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(activity, this, urlParameter, "account_verification", 4);
    }

    /**
     * Styles the resend text as an underlined link in the black_like color.
     */
    private SpannableStringBuilder addClickableResentOTP(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black_like));
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole string from 0 to its length, so all ten characters of "Resend
        // OTP" are underlined.
        ssb.setSpan(clickableSpan, 0, str.length(), 0);
        return ssb;
    }
}
