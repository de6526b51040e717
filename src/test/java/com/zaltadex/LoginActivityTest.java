/*
 * Drives the sign-in screen end to end under Robolectric. Each test creates accounts with the base
 * class helpers, types an email and password into LoginActivity, clicks the sign-in button and
 * then checks the outcome. Success means the next started activity is HomeActivity and the user id
 * and token saved through CommonUtility match the server's record for that user. Failure means a
 * toast with the expected text and no started screen. The unverified case also fills in the
 * four-digit code sheet that opens over the screen before Home can appear.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zaltadex.Utils.CommonUtility;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    /**
     * Each call builds a fresh activity through create, start and resume, so no field state
     * carries over between calls. performClick runs the click handler synchronously, so checks
     * made on the client have already toasted when this returns, while server replies still need
     * waitUntil.
     */
    private LoginActivity typeAndSignIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void aVerifiedUserSignsInAndHomeOpens() throws Exception {
        JSONObject user = newUser("ann", "ann@mail.test", "secret1");
        LoginActivity activity = typeAndSignIn("ann@mail.test", "secret1");

        // Peeking leaves the intent queued, so the next line can still take it off the queue and
        // inspect it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Both values are read back from the app's global store, which shows that a successful
        // login saved the id and the token.
        assertEquals(user.getString("user_id"), CommonUtility.getGlobalString(activity, "user_id"));
        assertEquals(server.user("ann@mail.test").get("mobile_auth_token"), CommonUtility.getGlobalString(activity, "mobile_auth_token"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        newUser("bob", "bob@mail.test", "secret1");
        LoginActivity activity = typeAndSignIn("bob@mail.test", "wrong-one");

        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        // Null here means the rejected login started no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fieldsAreCheckedBeforeAnythingIsSent() {
        // No waiting happens between calls, so each toast must come from checks made before any
        // request is sent. The last case uses a five-character password, one below the 6 that the
        // message names.
        typeAndSignIn("", "secret1");
        assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());
        typeAndSignIn("not-an-email", "secret1");
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        typeAndSignIn("ann@mail.test", "");
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        typeAndSignIn("ann@mail.test", "12345");
        assertEquals("Password length should between 6-30 chatacters.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnverifiedUserEntersTheMailedCodeAndSignsIn() throws Exception {
        // Only signup is called here, with no newUser, so this account is the unverified one that
        // the test name needs.
        call("signup", "email", "cy@mail.test", "password", "secret1", "username", "cy");
        LoginActivity activity = typeAndSignIn("cy@mail.test", "secret1");

        // The latest dialog is the request's loading dialog until the code sheet opens.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_code_digit_1) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Each of the code's first four characters goes into one digit field in order; for
        // example, a code 4821 fills the fields with 4, 8, 2 and 1. A code shorter than four
        // characters would make substring throw.
        String code = server.lastCode("cy@mail.test");
        int[] digits = {R.id.et_code_digit_1, R.id.et_code_digit_2, R.id.et_code_digit_3, R.id.et_code_digit_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) sheet.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        sheet.findViewById(R.id.verify_tv).performClick();

        // After verification the flow ends exactly like a verified login: Home opens and the
        // stored user_id matches the server's record.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.user("cy@mail.test").get("user_id"), CommonUtility.getGlobalString(activity, "user_id"));
    }
}
