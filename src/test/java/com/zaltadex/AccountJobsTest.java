/*
 * Drives the sign-up, verification code, password and sign-out screens through Robolectric against
 * the BackendServer that AppTestBase starts, and checks what each screen shows, starts and stores.
 * Helpers type into fields, tap views, press ClickableSpan links, wait for the next started
 * activity and match toasts; each test builds the following screen from the intent the previous
 * one started. Facebook profile requests are caught by the HeldGraphRequest shadow instead of
 * being sent, so a test answers them itself, while Google's result reaches LoginActivity as an
 * activity result.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.activity.ChangePasswordActivity;
import com.zaltadex.activity.ForgotPasswordActivity;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LoginActivity;
import com.zaltadex.activity.ResetPasswordActivity;
import com.zaltadex.activity.SettingActivity;
import com.zaltadex.activity.SignUpActivity;
import com.zaltadex.activity.TermsConditionsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The Config line installs HeldGraphRequest for every test here, so any GraphRequest the app sends
 * with executeAsync is caught.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountJobsTest.HeldGraphRequest.class)
public class AccountJobsTest extends AppTestBase {

    /** Facebook's Graph server can't be reached: a request the app sends is held here, unsent, for the test to answer. */
    @Implements(GraphRequest.class)
    public static class HeldGraphRequest {
        /**
         * Static so the test can read the request the shadow caught; each executeAsync call
         * overwrites it.
         */
        static GraphRequest held;
        @RealObject GraphRequest real;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            held = real;
            // No request leaves the process and the caller gets no task back; the test later runs
            // the request's callback itself.
            return null;
        }
    }

    /**
     * Arguments come in id, text pairs; an odd count fails with ArrayIndexOutOfBoundsException at
     * the last id.
     */
    private static void type(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An id and a text type into that field; a text alone taps the button and expects that toast. */
    private static void checkSteps(Activity activity, int button, Object... script) {
        // Reads the script left to right: an Integer takes itself and the next item as a field and
        // its text, any other item taps the button and compares the latest toast. For "Please
        // enter first name.", R.id.first_name_et, "Eve", "Please enter last name." the empty form
        // is tapped first, then Eve is typed and the second tap must give the last-name message.
        // Several id pairs in a row type several fields before one tap.
        for (int i = 0; i < script.length; i++) {
            if (script[i] instanceof Integer) {
                // The ++i makes the text after an id typed rather than checked as a toast.
                type(activity, script[i], script[++i]);
            } else {
                activity.findViewById(button).performClick();
                assertEquals(script[i], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Taps the link on these words, as LinkMovementMethod does. */
    private static void clickLink(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        // Only the first occurrence of the words is searched.
        int start = text.toString().indexOf(words);
        for (ClickableSpan span : text.getSpans(start, start, ClickableSpan.class)) {
            // The span must cover exactly these words; a span over a longer or shorter range is
            // skipped, and no match ends in the AssertionError.
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + words.length()) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link on " + words);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // The start may follow a server answer on another thread, so this waits;
        // getNextStartedActivity then removes the intent, so the next call sees the start after
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertSignInOnAClearedTask(Activity activity) {
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only the two flags, so other flags may be set too; with NEW_TASK alone the
        // masked value differs and the check fails.
        assertEquals(flags, next(activity, LoginActivity.class).getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    private static void assertSignedOutToSignIn(Activity activity) {
        assertSignInOnAClearedTask(activity);
        // Sign-out must leave each of these stored values reading as an empty string.
        for (String key : new String[]{"user_id", "mobile_auth_token", "username"}) {
            assertEquals("", CommonUtility.getGlobalString(activity, key));
        }
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void press(Button button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // startsWith accepts toasts that continue past the given text; the null check covers the
        // time before any toast is shown.
        waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text));
    }

    private static BottomSheetDialog codeSheetAfter(Dialog previous) {
        // Requiring a dialog other than previous lets a resend wait for the new sheet instead of
        // returning the dismissed one; pass null when no sheet has been shown yet.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterCode(Dialog sheet, String code) {
        // The code must have at least four characters; one goes into each digit field, in order,
        // before verify is tapped.
        int[] digits = {R.id.et_code_digit_1, R.id.et_code_digit_2, R.id.et_code_digit_3, R.id.et_code_digit_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) sheet.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        sheet.findViewById(R.id.verify_tv).performClick();
    }

    private String signInStatus(String email, String password) throws Exception {
        // Signs in through the backend directly, not the screen; the tests treat status "1" as
        // success.
        return call("login", "email", email, "password", password, "login_type", "email").getString("status");
    }

    private SignUpActivity openSignUp() {
        // Sign-up is reached the way a user does, through the link on the sign-in screen, and
        // built from the intent that link started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickLink(login.findViewById(R.id.sing_up_tv), "Sign Up");
        return Robolectric.buildActivity(SignUpActivity.class, next(login, SignUpActivity.class)).setup().get();
    }

    private static void fillSignUp(SignUpActivity activity, String username, String email) {
        type(activity, R.id.first_name_et, "Eve", R.id.last_name_et, "Stone", R.id.user_name_et, username,
                R.id.phone_number_et, "5551234567", R.id.email_et, email,
                R.id.password_et, "secret1", R.id.confirm_password_et, "secret1");
        // The birth date is left empty for the caller; the other values pass the screen's own
        // checks.
        tap(activity, R.id.terms_condition_chkbox);
    }

    @Test
    public void signUpWithABirthDateFromThePickerThenTheMailedCodeOpensHome() throws Exception {
        SignUpActivity activity = openSignUp();
        fillSignUp(activity, "eve", "eve@mail.test");
        tap(activity, R.id.dob_et);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -13);
        // The newest pickable date lies at least 13 years back, so a younger birth date can't be
        // chosen.
        assertTrue(picker.getDatePicker().getMaxDate() <= latest.getTimeInMillis());
        // Months count from 0, so 5 is June: the field shows "Jun 20, 2000" and the server stores
        // 2000-06-20.
        picker.updateDate(2000, 5, 20);
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Jun 20, 2000", text(activity, R.id.dob_et));
        tap(activity, R.id.sign_up_btn);

        BottomSheetDialog sheet = codeSheetAfter(null);
        assertEquals("A verification code has been sent to eve@mail.test.", ShadowToast.getTextOfLatestToast());
        // The code comes from the backend's record of the last code for this address.
        enterCode(sheet, server.lastCode("eve@mail.test"));

        next(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
        Map<String, String> user = server.user("eve@mail.test");
        // The stored fields are joined into one string so a single comparison shows every mismatch
        // at once; verified reads "1" after the code is accepted.
        assertEquals("1 2000-06-20 Eve Stone 5551234567 email", user.get("verified") + " " + user.get("dob") + " "
                + user.get("first_name") + " " + user.get("last_name") + " " + user.get("mobile") + " " + user.get("login_type"));
        // The app must have saved the same token the server holds for this user.
        assertEquals(user.get("mobile_auth_token"), CommonUtility.getGlobalString(activity, "mobile_auth_token"));
    }

    @Test
    public void signUpChecksEachFieldInTurnThenShowsTheServersRefusal() throws Exception {
        // Creates the username clash that the final tap runs into once every local check passes.
        newUser("taken", "taken@mail.test", "secret1");
        SignUpActivity activity = openSignUp();
        // Each local check is met in turn: nine phone digits are refused and ten pass, a
        // five-character password is refused and six pass, and a mismatched confirmation is
        // refused before the terms message.
        checkSteps(activity, R.id.sign_up_btn,
                "Please enter first name.",
                R.id.first_name_et, "Eve", "Please enter last name.",
                R.id.last_name_et, "Stone", "Please enter username.",
                R.id.user_name_et, "taken", "Please enter phone number.",
                R.id.phone_number_et, "555123456", "Phone Number must be 10 to 15 digits.",
                R.id.phone_number_et, "5551234567", "Please enter email.",
                R.id.email_et, "eve@mail", "Please enter valid email.",
                R.id.email_et, "eve@mail.test", "Please enter password.",
                R.id.password_et, "12345", "Password length should between 6-30 chatacters.",
                R.id.password_et, "secret1", R.id.confirm_password_et, "secret2", "Password and Confirm password must be same",
                R.id.confirm_password_et, "secret1", "Please check the terms and conditions.");
        tap(activity, R.id.terms_condition_chkbox);
        tap(activity, R.id.sign_up_btn);
        waitForToast("This username is already taken.");
        // The refusal creates no account and opens no code sheet.
        assertNull(server.user("eve@mail.test"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void signUpLinksOpenEachPageAndSignInGoesBack() {
        SignUpActivity activity = openSignUp();
        // Each pair is the link words and the comeFrom extra the terms screen receives.
        String[][] links = {{"terms and conditions", "terms_of_use"}, {"privacy policy", "privacy_policy"}, {"disclaimers", "disclaimer"}};
        for (String[] link : links) {
            clickLink(activity.findViewById(R.id.terms_condition_chkbox), link[0]);
            assertEquals(link[1], next(activity, TermsConditionsActivity.class).getStringExtra("comeFrom"));
        }
        assertFalse(activity.isFinishing());
        clickLink(activity.findViewById(R.id.sing_in_tv), "Sign In");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCodeSheetsRefuseEmptyAndWrongCodesAndResendMailsANewOne() throws Exception {
        SignUpActivity activity = openSignUp();
        fillSignUp(activity, "gus", "gus@mail.test");
        tap(activity, R.id.sign_up_btn);
        BottomSheetDialog sheet = codeSheetAfter(null);
        // Tapping verify with no digits shows the empty-code toast at once.
        sheet.findViewById(R.id.verify_tv).performClick();
        assertEquals("Please Enter OTP.", ShadowToast.getTextOfLatestToast());
        enterCode(sheet, "0000");
        waitForToast("The verification code is not valid.");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clearing toasts makes the next check see only the toast that the resend produces.
        ShadowToast.reset();
        sheet.findViewById(R.id.resend_tv).performClick();
        // Resend dismisses the current sheet; a new one appears once the server answers.
        assertFalse(sheet.isShowing());
        BottomSheetDialog second = codeSheetAfter(sheet);
        assertEquals("A verification code has been sent to gus@mail.test.", ShadowToast.getTextOfLatestToast());
        enterCode(second, server.lastCode("gus@mail.test"));
        next(activity, HomeActivity.class);

        // The sign-in screen's sheet (status 3): "Resend OTP" signs in again, which mails a new code.
        call("signup", "email", "hal@mail.test", "password", "secret1", "username", "hal");
        // The account signed up but was never verified, so signing in opens the sign-in screen's
        // own code sheet.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email_et, "hal@mail.test", R.id.password_et, "secret1");
        tap(login, R.id.login_btn);
        // The latest dialog is still second from sign-up, so it must be skipped.
        sheet = codeSheetAfter(second);
        sheet.findViewById(R.id.verify_tv).performClick();
        // This sheet's empty-code message differs in case from the sign-up sheet's.
        assertEquals("Please enter OTP.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        sheet.findViewById(R.id.resend_tv).performClick();
        second = codeSheetAfter(sheet);
        // Only the start is compared, since the message continues past it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your account is not verified. A verification code has been sent"));
        enterCode(second, server.lastCode("hal@mail.test"));
        next(login, HomeActivity.class);
    }

    @Test
    public void forgotThenResetThePasswordWithTheMailedCodeAndTheNewPasswordSignsIn() throws Exception {
        newUser("dan", "dan@mail.test", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.forgotpass_tv);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                next(login, ForgotPasswordActivity.class)).setup().get();
        // Empty and malformed emails are refused on the screen before the valid one is sent.
        checkSteps(forgot, R.id.forgot_password_btn, "Please enter email.", R.id.email_et, "dan@mail", "Please enter valid email.");
        // The spaces around the address are trimmed: the reset screen shows it without them and
        // the server finds the account.
        type(forgot, R.id.email_et, " dan@mail.test ");
        tap(forgot, R.id.forgot_password_btn);

        Intent intent = next(forgot, ResetPasswordActivity.class);
        // The forgot screen finishes as the reset screen starts.
        assertTrue(forgot.isFinishing());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        assertEquals("dan@mail.test", text(reset, R.id.email_tv));
        ShadowToast.reset();
        tap(reset, R.id.resend_otp_tv);
        waitForToast("A code to reset your password has been sent to dan@mail.test.");
        // An empty code is refused first; then the mailed code with mismatched passwords is
        // refused.
        checkSteps(reset, R.id.reset_password_btn,
                "Please enter Verification Number.",
                R.id.otp_et, server.lastCode("dan@mail.test"), R.id.password_et, "newpass1", R.id.confirm_password_et, "newpass2",
                "Password and Confirm Password must be same.");
        type(reset, R.id.confirm_password_et, "newpass1");
        tap(reset, R.id.reset_password_btn);
        waitForToast("Your password has been reset. Please sign in.");
        // Success starts sign-in on a cleared task and finishes the reset screen.
        assertSignInOnAClearedTask(reset);
        assertEquals("1", signInStatus("dan@mail.test", "newpass1"));
    }

    @Test
    public void changePasswordFromSettingsChecksTheFieldsThenTheNewPasswordSignsIn() throws Exception {
        // Stores the new user as LoginActivity would, so settings and the change screen act as
        // signed in.
        signIn(newUser("ivy", "ivy@mail.test", "secret1"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.change_password_tv);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                next(settings, ChangePasswordActivity.class)).setup().get();
        // "wrong-1" passes the local checks; only the server rejects it, after the last tap.
        checkSteps(activity, R.id.change_password_btn,
                "Please enter Existing Password.",
                R.id.existing_password_tv, "wrong-1", "Please enter New Password.",
                R.id.new_password_tv, "short", "Password must be at least 6 characters.",
                R.id.new_password_tv, "newpass1", R.id.confirm_password_et, "newpass2",
                "Password and Confirm password must be same");
        type(activity, R.id.confirm_password_et, "newpass1");
        tap(activity, R.id.change_password_btn);
        waitForToast("The current password is not correct.");
        assertFalse(activity.isFinishing());

        type(activity, R.id.existing_password_tv, "secret1");
        tap(activity, R.id.change_password_btn);
        waitForToast("Your password has been changed.");
        assertTrue(activity.isFinishing());
        assertEquals("1", signInStatus("ivy@mail.test", "newpass1"));
    }

    @Test
    public void signOutFromSettingsAfterConfirmingClearsTheUserAndOpensSignIn() throws Exception {
        signIn(newUser("jo", "jo@mail.test", "secret1"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.sign_out_tv);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        press(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(server.user("jo@mail.test").get("user_id"), CommonUtility.getGlobalString(settings, "user_id"));

        tap(settings, R.id.sign_out_tv);
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertSignedOutToSignIn(settings);
        // Signing out also clears the token on the server.
        assertEquals("", server.user("jo@mail.test").get("mobile_auth_token"));
    }

    @Test
    public void aStatus4AnswerEndsTheSessionAndOpensSignIn() throws Exception {
        signIn(newUser("kim", "kim@mail.test", "secret1"));
        // The same account signs in on another phone: the token stored here is no longer accepted.
        signInStatus("kim@mail.test", "secret1");
        // Built without an intent; its request carries the token that the second sign-in replaced,
        // and the status 4 answer signs the app out.
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.existing_password_tv, "secret1", R.id.new_password_tv, "newpass1", R.id.confirm_password_et, "newpass1");
        tap(activity, R.id.change_password_btn);

        assertSignedOutToSignIn(activity);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", signInStatus("kim@mail.test", "secret1"));
    }

    @Test
    public void googleSignInOfANewPersonOpensSignUpFilledInFromTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.google_btn);
        Intent request = shadowOf(login).getNextStartedActivity();
        // Google sign-in starts the SDK's sign-in activity, recognised here by its action.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.getAction());

        // What Google's sign-in screen hands back, built with the SDK's own (public, obfuscated) factory.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "g-4711").put("email", "lea@mail.test").put("givenName", "Lea").put("familyName", "Park").put("photoUrl", "http://photos.test/lea.png")
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", "lea")
                .put("grantedScopes", new JSONArray(Arrays.asList("email", "profile"))).toString());
        // Hands the account to LoginActivity as the result of that request, as Google's screen
        // would return it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next(login, SignUpActivity.class)).setup().get();
        // The email is unknown to the backend, so sign-up opens with this toast and the account's
        // names and email filled in.
        assertEquals("No account was found. Please sign up.", ShadowToast.getTextOfLatestToast());
        assertEquals("Lea Park lea@mail.test", text(signUp, R.id.first_name_et) + " " + text(signUp, R.id.last_name_et)
                + " " + text(signUp, R.id.email_et));
        type(signUp, R.id.user_name_et, "lea", R.id.phone_number_et, "5559876543", R.id.password_et, "secret1", R.id.confirm_password_et, "secret1");
        tap(signUp, R.id.terms_condition_chkbox);
        tap(signUp, R.id.sign_up_btn);
        codeSheetAfter(null);
        assertEquals("google", server.user("lea@mail.test").get("login_type"));
    }

    @Test
    public void facebookSignInSendsTheGraphProfileAndAnExistingAccountOpensHome() throws Exception {
        // The account already exists, so the Facebook profile's email matches it and sign-in goes
        // straight to home.
        newUser("max", "max@mail.test", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.fb_btn);
        // The SDK's login screen is only started, not run; the test sets the token itself below.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The SDK's login callback finds the new current token and asks for the profile (RequestData).
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", FacebookSdk.getApplicationId(), "fb-99",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        // Called directly, as the SDK's login callback would after a token is set; the profile
        // request it builds is caught by HeldGraphRequest.
        login.RequestData();
        GraphRequest graph = HeldGraphRequest.held;
        assertEquals("me", graph.getGraphPath());
        JSONObject me = new JSONObject().put("id", "fb-99").put("first_name", "Max").put("last_name", "Lee").put("email", "max@mail.test")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://photos.test/max.png")));
        // Answers the caught request with the profile JSON, running the app's callback on this
        // thread.
        graph.getCallback().onCompleted(new GraphResponse(graph, null, me.toString(), me));
        // Cleared so the token set above does not stay current after this test.
        AccessToken.setCurrentAccessToken(null);

        next(login, HomeActivity.class);
        // The app stores "facebook" as the login type and the backend's user id for this email.
        assertEquals("facebook", CommonUtility.getGlobalString(login, "login_type"));
        assertEquals(server.user("max@mail.test").get("user_id"), CommonUtility.getGlobalString(login, "user_id"));
    }
}
