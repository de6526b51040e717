/*
 * Runs the sign-up screen. It pre-fills the name and email from the static social-login values on
 * LoginActivity, checks the form, and builds a "signup" request with request code 3. When
 * getSuccessResponce sees code 3 with status "1", it opens a bottom-sheet OTP popup. The popup's
 * four one-character fields are joined and sent as "account_verification" with code 4. On success
 * for code 4, the returned user details are stored through CommonUtility.setGlobalString and
 * HomeActivity opens. validateFields overwrites the static firstName, lastName and email fields,
 * and apiCall reads those statics instead of the edit texts, so validation must run before the
 * first request.
 */
package com.zaltadex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zaltadex.ApiCalling.VollyApiActivity;
import com.zaltadex.R;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.Utils.Constant;
import com.zaltadex.Utils.Utils;
import com.zaltadex.network.SuperActivity;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives its own button and date-field clicks through onClick, and builds its request maps and
 * response handling around the VollyApiActivity request codes 3 and 4.
 */
public class SignUpActivity extends SuperActivity implements View.OnClickListener, View.OnFocusChangeListener {

    ImageView back_img;
    EditText first_name_et,last_name_et,user_name_et,dob_et,phone_number_et,email_et,password_et,confirm_password_et;
    Button sign_up_btn;
    TextView sing_in_tv;
    CheckBox terms_condition_chkbox;

    /**
     * activity and context are both set to this instance in onCreate; they are kept separately
     * only because different helpers take one or the other.
     */
    Activity activity;
    Context context;
    /**
     * The OTP bottom sheet; showUserVerificationPopup replaces it with a new dialog on every call.
     */
    private BottomSheetDialog dialog;
    /**
     * Holds the FirebaseInstanceId token. Because it is built with "" + token, a null token
     * becomes the four-letter text "null", not an empty string.
     */
    private String regid = "";

    VollyApiActivity vollyApiActivity;
    /**
     * Shared by apiCall and verifyApiCalling; each of them assigns a fresh map before filling it,
     * so no keys carry over between requests.
     */
    HashMap<String, String> urlParameter;
    /**
     * Latest birth date the picker allows. It is set in onClick just before dobDatePicker runs,
     * which needs it to be non-null.
     */
    Date max_date;
    /**
     * Seed date for the DatePickerDialog. The month must be 0-based when passed, as
     * DatePickerDialog expects.
     */
    int cu_year, cu_month, cu_mDay;
    /**
     * date1 is the date-of-birth text captured on each tap of the field. o_date1 holds the picked
     * date as MM/dd/yyyy and is written only when the picker is opened with "start_date".
     */
    String o_date1 = "", date1 = "";

    //verification popup
    EditText et_code_digit_1,et_code_digit_2,et_code_digit_3,et_code_digit_4;

    /**
     * Static, so they outlive this instance. initlization copies them from LoginActivity, and
     * validateFields later replaces firstName, lastName and email with the trimmed form values.
     */
    public static String fb_id ="",firstName ="",profile="",email ="",lastName ="",gender ="";

    public static String google_id ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        activity = SignUpActivity.this;
        context = SignUpActivity.this;

        // The token goes into the "device_id" parameter of the signup request.
        regid = "" + FirebaseInstanceId.getInstance().getToken();
        showLog("regid : " + regid);

        initlization();
    }

    private void initlization() {

        back_img = (ImageView)findViewById(R.id.back_img);
        first_name_et = (EditText)findViewById(R.id.first_name_et);
        last_name_et = (EditText)findViewById(R.id.last_name_et);
        user_name_et = (EditText)findViewById(R.id.user_name_et);
        dob_et = (EditText)findViewById(R.id.dob_et);
        phone_number_et = (EditText)findViewById(R.id.phone_number_et);
        email_et = (EditText)findViewById(R.id.email_et);
        password_et = (EditText)findViewById(R.id.password_et);
        confirm_password_et = (EditText)findViewById(R.id.confirm_password_et);
        sign_up_btn = (Button)findViewById(R.id.sign_up_btn);
        sing_in_tv = (TextView)findViewById(R.id.sing_in_tv);
        terms_condition_chkbox = (CheckBox)findViewById(R.id.terms_condition_chkbox);

        back_img.setOnClickListener(this);
        sign_up_btn.setOnClickListener(this);
        sing_in_tv.setOnClickListener(this);
        dob_et.setOnClickListener(this);

        // LinkMovementMethod is what lets the ClickableSpan regions in this text receive taps;
        // without it the spans would draw but not react.
        sing_in_tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Span offsets 25 to 32 in addClickablePart cover exactly "Sign In" in this string, so
        // changing the wording requires changing those offsets.
        sing_in_tv.setText(addClickablePart("Already have an account? Sign In"));
        terms_condition_chkbox.setMovementMethod(LinkMovementMethod.getInstance());
        // Offsets 15–35, 37–51 and 56–67 in addClickableTersConditions cover "terms and
        // conditions", "privacy policy" and "disclaimers" in this exact sentence; any edit to the
        // text shifts them.
        terms_condition_chkbox.setText(addClickableTersConditions("I agree to all terms and conditions, privacy policy and disclaimers."));

        // Carries over whatever social-login profile LoginActivity left in its statics; for a
        // plain email sign-up these are whatever values LoginActivity last held there.
        fb_id = LoginActivity.fb_id;
        email = LoginActivity.email;
        firstName = LoginActivity.firstName;
        lastName = LoginActivity.lastName;
        gender = LoginActivity.gender;
        profile = LoginActivity.profile;
        google_id = LoginActivity.google_id;

        // Username, phone and date of birth always start blank, while the name and email fields
        // are pre-filled from the social profile.
        user_name_et.setText("");
        first_name_et.setText("" + CommonUtility.checkString(firstName));
        last_name_et.setText("" + CommonUtility.checkString(lastName));
        phone_number_et.setText("");
        dob_et.setText("");
        email_et.setText("" + CommonUtility.checkString(email));

    }

    /**
     * Builds the signup parameter map. The names and email come from the statics that
     * validateFields filled, while the other fields are read live from the edit texts. The
     * resend-OTP link also calls this method, and that path skips validation.
     */
    private void apiCall() {

        urlParameter = new HashMap<>();
        urlParameter.put("first_name", "" + firstName);
        urlParameter.put("last_name", "" + lastName);
        // Joined with a single space, so first name "Ann" and last name "Lee" give "Ann Lee".
        urlParameter.put("fullname", "" + firstName + " " + lastName);
        urlParameter.put("username", "" + user_name_et.getText().toString().trim());
        urlParameter.put("date_of_birth", "" + dob_et.getText().toString().trim());
        // The same trimmed phone text is sent under both keys.
        urlParameter.put("mobile_number", "" + phone_number_et.getText().toString().trim());
        urlParameter.put("phone_number", "" + phone_number_et.getText().toString().trim());
        urlParameter.put("email", "" + email);
        urlParameter.put("password", "" + password_et.getText().toString().trim());
        urlParameter.put("device_id", "" + regid);
        urlParameter.put("device_type", "android");
        urlParameter.put("fb_id", "" + fb_id);
        urlParameter.put("picture", "" + profile);
        urlParameter.put("google_id", "" + google_id);

        // Uses LoginActivity's login type for both keys when it is non-null and non-empty;
        // otherwise both keys fall back to "email".
        if (LoginActivity.login_type != null && !LoginActivity.login_type.equalsIgnoreCase("")) {
            urlParameter.put("signup_type", "" + LoginActivity.login_type);
            urlParameter.put("login_type", "" + LoginActivity.login_type);
        }else {
            urlParameter.put("signup_type", "email");
            urlParameter.put("login_type", "email");
        }

        urlParameter.put("profile_pic", "" + profile);


        vollyApiActivity = null;
        // Request code 3 is the value getSuccessResponce switches on to handle the signup reply.
        vollyApiActivity = new VollyApiActivity(SignUpActivity.this, SignUpActivity.this, urlParameter, "signup", 3);
    }

    /**
     * Checks fields in screen order and stops at the first failure with a toast, so only one
     * message shows per tap. It also stores the trimmed names and email into the statics that
     * apiCall sends.
     */
    private boolean validateFields() {

        firstName = first_name_et.getText().toString().trim();
        lastName = last_name_et.getText().toString().trim();
        String strUsername = user_name_et.getText().toString().trim();

        String strPhoneNo  = phone_number_et.getText().toString().trim();
        String strDob = dob_et.getText().toString().trim();

        email = email_et.getText().toString().trim();
        String strPassword = password_et.getText().toString().trim();
        String strConfirmPass = confirm_password_et.getText().toString().trim();

        if(firstName != null && firstName.length()!=0 && !firstName.equalsIgnoreCase("")){
        }else{
            Toast.makeText(activity, "Please enter first name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(lastName != null && lastName.length()!=0 && !lastName.equalsIgnoreCase("")){
        }else{
            Toast.makeText(activity, "Please enter last name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(strUsername != null && strUsername.length()!=0 && !strUsername.equalsIgnoreCase("")){
        }else{
            Toast.makeText(activity, "Please enter username.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if( strPhoneNo != null &&  strPhoneNo.length()!=0 && ! strPhoneNo.equalsIgnoreCase("")){
        }else{
            Toast.makeText(activity, "Please enter phone number.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Counts characters after trimming: "98765" (5) is rejected, and nothing in this method
        // limits the maximum length.
        if(strPhoneNo.length() < 10 ){
            Toast.makeText(activity, "Phone Number must be 10 to 15 digits.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A non-empty email must also pass Constant.emailValidator; an empty one gets the "Please
        // enter email." toast instead.
        if(email != null && email.length()!=0 && !email.equalsIgnoreCase("")){
            if (!Constant.emailValidator(email)) {
                Toast.makeText(activity, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            Toast.makeText(activity, "Please enter email.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(strPassword != null && strPassword.length()!=0 && !strPassword.equalsIgnoreCase("")){
        }else{
            Toast.makeText(activity, "Please enter password.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only a minimum of 6 trimmed characters is enforced here.
        if (strPassword.length() < 6) {
            Toast.makeText(activity, "Password length should between 6-30 chatacters." , Toast.LENGTH_SHORT).show();
            return false;
        }
        // Both values are trimmed before this comparison, so leading or trailing spaces are
        // ignored, but case must match exactly.
        if (!strPassword.equals(strConfirmPass)) {

            Toast.makeText(activity, "Password and Confirm password must be same" , Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!terms_condition_chkbox.isChecked()){
            Toast.makeText(activity, "Please check the terms and conditions.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                Utils.hideKeyboard(activity);
                finish();
                break;
            // Every tap recomputes the allowed range: the latest birth date is today minus 13
            // years.
            case R.id.dob_et:

                Utils.hideKeyboard(activity);

                // Kept so dobDatePicker can reopen the picker on the date already chosen, not on
                // the limit date.
                date1 = dob_et.getText().toString().trim();
                String maxBirthDate = "" + getCalculatedDate();
                Log.v("dob_debug", "13 Years Date : " + maxBirthDate);

                // Splits the dd-MM-yyyy limit date into day, month and year. Here the month is
                // 1-based, for example "06" becomes 6.
                cu_mDay = Integer.parseInt("" + CommonUtility.convertDateFormat(maxBirthDate, "dd-MM-yyyy", "dd"));
                cu_month = Integer.parseInt("" + CommonUtility.convertDateFormat(maxBirthDate, "dd-MM-yyyy", "MM"));
                cu_year = Integer.parseInt("" + CommonUtility.convertDateFormat(maxBirthDate, "dd-MM-yyyy", "yyyy"));


                // Rebuilds the parts as M-d-yyyy and parses that into the Date used for setMaxDate
                // in dobDatePicker.
                max_date = CommonUtility.getDateFromDateStringFormat(((cu_month) + "-" + (cu_mDay) + "-" + (cu_year)), "MM-dd-yyyy");

                dobDatePicker("start_date");
                break;
            case R.id.sign_up_btn:
                Utils.hideKeyboard(activity);
                // The request is only built when every check in validateFields passes.
                if(validateFields()){
                    apiCall();
                }
                break;
        }
    }

    /**
     * Returns today shifted back 13 years as dd-MM-yyyy. Calendar.add keeps the day where
     * possible, and a leap day in a year without one lands on the 28th.
     */
    public static String getCalculatedDate(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        Format f = new SimpleDateFormat("dd-MM-yyyy");

        String strDate = f.format(cal.getTime());
        System.out.println(strDate);

        cal.add(Calendar.YEAR, -13);
        strDate = f.format(cal.getTime());
        System.out.println(strDate);

        return strDate;
    }

    /**
     * If the field already holds a date, it reseeds cu_* from that text and turns its 1-based
     * month into the 0-based month DatePickerDialog expects. Otherwise it keeps the values onClick
     * set. The argument s only decides whether o_date1 is written.
     */
    public void dobDatePicker(final String s) {
        if (date1 != null && !date1.trim().equalsIgnoreCase("")) {
            // Parses the "MMM dd, yyyy" form that onDateSet writes into dob_et, so the two formats
            // must stay in step.
            cu_mDay = Integer.parseInt(CommonUtility.convertDateFormat(date1, "MMM dd, yyyy", "dd"));
            cu_month = Integer.parseInt(CommonUtility.convertDateFormat(date1, "MMM dd, yyyy", "MM"));
            cu_year = Integer.parseInt(CommonUtility.convertDateFormat(date1, "MMM dd, yyyy", "yyyy"));
            cu_month = cu_month - 1;
        }

        DatePickerDialog dpd = new DatePickerDialog(context, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear from the picker is 0-based, so 5 becomes "6" and the string
                        // reads like "6-20-Y" for year Y.
                        String selectedDate = (monthOfYear + 1) + "-" +
                                dayOfMonth + "-" + year;
                        Date date = new Date();
                        // With "yy", SimpleDateFormat reads a four-digit year literally, so a full
                        // year from the picker is kept as is. If parsing fails, the exception is
                        // swallowed and date keeps the current time.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd-yy");
                        try {
                            date = inputFormat.parse(selectedDate);
                        } catch (Exception e) {

                        }

                        String month = (String) DateFormat.format("MMM", date); // Jun
                        String month_int = (String) DateFormat.format("MM", date); // 06
                        String year2 = (String) DateFormat.format("yyyy", date); // 2013
                        String date_int = (String) DateFormat.format("dd", date); // 20

                        // The displayed "MMM dd, yyyy" text is also what apiCall sends as
                        // date_of_birth.
                        dob_et.setText(month + " " + date_int + ", " + year2);
                        if (s.equalsIgnoreCase("start_date")) {
                            o_date1 = month_int + "/" + date_int + "/" + (year2);
                        }

                        // Resets the seed to today with the month moved back one. The next tap of
                        // the field overwrites these values in onClick before the picker opens
                        // again.
                        Calendar calendar = Calendar.getInstance();
                        cu_year = calendar.get(Calendar.YEAR);
                        cu_month = calendar.get(Calendar.MONTH);
                        cu_mDay = calendar.get(Calendar.DAY_OF_MONTH);

                        cu_month = cu_month - 1;
                    }
                }, cu_year, cu_month, cu_mDay);
        // Stops the picker from going past the 13-year limit; max_date must already be set, which
        // only onClick does.
        dpd.getDatePicker().setMaxDate(max_date.getTime());
        dpd.show();
    }

    /**
     * Marks characters 25–32 ("Sign In") as a link that closes this screen, returning to whatever
     * activity started it.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                finish();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the black_like colour with an underline instead of the default
                // link style.
                ds.setColor(getResources().getColor(R.color.black_like));
                ds.setUnderlineText(true);
            }
        }, 25, 32, 0);

        return ssb;
    }

    /**
     * Adds three links that all open TermsConditionsActivity with no transition; the "comeFrom"
     * extra chooses which document it shows.
     */
    private SpannableStringBuilder addClickableTersConditions(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(getApplicationContext(), TermsConditionsActivity.class);
                // "terms_of_use" for characters 15–35.
                intent.putExtra("comeFrom", "terms_of_use");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black_like));
                ds.setUnderlineText(true);
            }
        }, 15, 35, 0);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(getApplicationContext(), TermsConditionsActivity.class);
                // "privacy_policy" for characters 37–51.
                intent.putExtra("comeFrom", "privacy_policy");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black_like));
                ds.setUnderlineText(true);
            }
        }, 37, 51, 0);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(getApplicationContext(), TermsConditionsActivity.class);
                // "disclaimer" for characters 56–67.
                intent.putExtra("comeFrom", "disclaimer");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black_like));
                ds.setUnderlineText(true);
            }
        }, 56, 67, 0);

        return ssb;
    }

    /**
     * Styles the whole string as one underlined link; the actual resend action comes from the
     * click listener set on the TextView in showUserVerificationPopup.
     */
    private SpannableStringBuilder addClickableResentOTP(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {


            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black_like));
                ds.setUnderlineText(true);
            }
        }, 0, str.length(), 0);

        return ssb;
    }

    @Override
    public void getErrorResponce(String msg, int requestCode) {

    }

    @Override
    public void getFinalLogger(JSONObject jsonObject, int requestCode) {

    }

    /**
     * Reads the "data" object and its "msg" for every reply. If "data" is missing, jobj is null
     * and the resulting exception is caught and printed below. In both request codes, status "1"
     * means success and "4" is handled silently; any other status shows msg.
     */
    @Override
    public void getSuccessResponce(JSONObject jsonObjectMain, int requestCode) {
        try {
            showLog("JSONObject" + jsonObjectMain);
            JSONObject jobj = jsonObjectMain.optJSONObject("data");
            String msg = jobj.optString("msg");

            switch (requestCode) {
                case 3:

                    // Signup accepted: the server's message is shown, then the OTP popup opens.
                    if (jobj.optString("status").equalsIgnoreCase("1")) {

                        showToast(msg);

                        showUserVerificationPopup();

                    }else if(jobj.optString("status").equalsIgnoreCase("4")){
                    }else {
                        showToast(msg);
                    }

                    break;
                case 4:

                    // Verification accepted: every listed field from "details" is written through
                    // CommonUtility.setGlobalString before HomeActivity starts.
                    if (jobj.optString("status").equalsIgnoreCase("1")) {
                        JSONObject jObject = jobj.optJSONObject("details");
                        CommonUtility.setGlobalString(activity, "user_id", jObject.optString("user_id"));
                        CommonUtility.setGlobalString(activity, "mobile_auth_token", jObject.optString("mobile_auth_token"));
                        CommonUtility.setGlobalString(activity, "email", jObject.optString("email"));
                        CommonUtility.setGlobalString(activity, "mobile", jObject.optString("mobile"));
                        CommonUtility.setGlobalString(activity, "login_type", jObject.optString("login_type"));

                        CommonUtility.setGlobalString(activity, "first_name", jObject.optString("first_name"));
                        CommonUtility.setGlobalString(activity, "last_name", jObject.optString("last_name"));
                        CommonUtility.setGlobalString(activity, "username", jObject.optString("username"));
                        CommonUtility.setGlobalString(activity, "dob", jObject.optString("dob"));
                        CommonUtility.setGlobalString(activity, "badge_count", jObject.optString("badge_count"));
                        CommonUtility.setGlobalString(activity, "unread_notification", jObject.optString("unread_notification"));

                        CommonUtility.setGlobalString(activity, "fullname", jObject.optString("fullname"));
                        CommonUtility.setGlobalString(activity, "tagline", jObject.optString("tagline"));
                        CommonUtility.setGlobalString(activity, "profile_pic", ""+jObject.optString("profile_pic"));
                        CommonUtility.setGlobalString(activity, "description", jObject.optString("description"));
                        CommonUtility.setGlobalString(activity, "total_subscribed", jObject.optString("total_subscribed"));
                        CommonUtility.setGlobalString(activity, "total_likes", jObject.optString("total_likes"));
                        CommonUtility.setGlobalString(activity, "unread_notification", jObject.optString("unread_notification"));

                        startActivity(new Intent(activity, HomeActivity.class));
                        overridePendingTransition(0, 0);
                        // Finishing removes the sign-up screen, so Back from HomeActivity does not
                        // return here.
                        finish();

                    } else if (jobj.optString("status").equalsIgnoreCase("4")) {

                    } else {
                        showToast(msg);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new OTP bottom sheet on each call. Its four single-character fields move focus
     * forward as they fill and back as they empty, and Verify is blocked until all four hold text.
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

        // Resending closes the popup and repeats the whole signup request; a status "1" reply then
        // opens a fresh popup.
        resend_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                apiCall();
            }
        });

        et_code_digit_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the first box holds one character, focus jumps to the second.
                if (et_code_digit_1.getText().toString().length() == 1)
                {
                    et_code_digit_2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_code_digit_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filling the second box moves on to the third; emptying it moves focus back to
                // the first with the cursor at its end, so backspace walks across the boxes.
                if (et_code_digit_2.getText().toString().length() == 1)
                {

                    et_code_digit_3.requestFocus();
                } else {
                    et_code_digit_1.requestFocus();
                    et_code_digit_1.setSelection(et_code_digit_1.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_code_digit_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same forward and backward step between boxes two, three and four.
                if (et_code_digit_3.getText().toString().length() == 1)
                {

                    et_code_digit_4.requestFocus();
                } else {
                    et_code_digit_2.requestFocus();
                    et_code_digit_2.setSelection(et_code_digit_2.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_code_digit_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box has nowhere to advance to; only the empty case acts, moving back to
                // box three.
                if (et_code_digit_4.getText().toString().length() == 1)
                {

                }else {
                    et_code_digit_3.requestFocus();
                    et_code_digit_3.setSelection(et_code_digit_3.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ib_cross = (ImageView) dialog.findViewById(R.id.ib_cross);

        tv_msg.setText("Please Enter OTP.");
        Button verify_tv = (Button) dialog.findViewById(R.id.verify_tv);

        verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any empty box stops the request with a toast; otherwise the keyboard is hidden
                // and the four characters are sent.
                if(et_code_digit_1.getText().toString().isEmpty() || et_code_digit_2.getText().toString().isEmpty() ||
                        et_code_digit_3.getText().toString().isEmpty() || et_code_digit_4.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Please Enter OTP.", Toast.LENGTH_SHORT).show();
                }else {
                    Utils.hideKeyboard(activity);
                    verifyApiCalling();
                }
            }
        });

        ib_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Back and outside taps cannot dismiss the sheet; only the cross icon or the resend link
        // closes it.
        dialog.setCancelable(false);
        dialog.show();
        // let the code fields receive focus and the soft keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Copies the window's current attributes and widens the sheet to the full screen width,
        // keeping its height wrapped to content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * When one of the code boxes gains focus, the cursor goes to the end of its text; other views
     * fall through the switch unchanged.
     */
    @Override
    public void onFocusChange(View view, boolean b) {

        switch (view.getId()){
            case R.id.et_code_digit_1:
                if(b == true){
                    et_code_digit_1.setSelection(et_code_digit_1.getText().length());
                }

                break;
            case R.id.et_code_digit_2:
                if(b == true){
                    et_code_digit_2.setSelection(et_code_digit_2.getText().length());
                }

                break;
            case R.id.et_code_digit_3:

                if(b == true){
                    et_code_digit_3.setSelection(et_code_digit_3.getText().length());
                }

                break;
            case R.id.et_code_digit_4:

                if(b == true){
                    et_code_digit_4.setSelection(et_code_digit_4.getText().length());
                }

                break;
        }

    }

    /**
     * Sends the email as currently typed plus the four boxes joined in order, so "1", "2", "3",
     * "4" become "1234". Request code 4 routes the reply to the verification branch of
     * getSuccessResponce.
     */
    private void verifyApiCalling() {

        urlParameter = new HashMap<>();
        urlParameter.put("email", "" + email_et.getText().toString().trim());
        urlParameter.put("verification_code",""+ et_code_digit_1.getText().toString().trim() +  et_code_digit_2.getText().toString().trim() +
                et_code_digit_3.getText().toString().trim() +  et_code_digit_4.getText().toString().trim());

        vollyApiActivity = null;
        vollyApiActivity = new VollyApiActivity(SignUpActivity.this, SignUpActivity.this, urlParameter, "account_verification", 4);
    }
}
