/*
 * Robolectric tests that drive the settings, info-page, about and contact screens by clicking
 * their views, then check the intents they start, the dialogs and toasts they show, and what
 * reaches the test server. The helpers opens and sharedText click a view and take the next intent
 * that the activity's shadow recorded. Each click that starts something should therefore be read
 * once, or a later check would get the earlier intent. The server, context, sign-in and waiting
 * come from AppTestBase. Info pages are fetched from the server's base URL, and contact messages
 * are read back from the server's record.
 */
package com.zaltadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltadex.activity.AboutUsActivity;
import com.zaltadex.activity.BlockedUserActivity;
import com.zaltadex.activity.ChangePasswordActivity;
import com.zaltadex.activity.ContactUsActivity;
import com.zaltadex.activity.EditProfileActivity;
import com.zaltadex.activity.HomeActivity;
import com.zaltadex.activity.MyProfileActivity;
import com.zaltadex.activity.SettingActivity;
import com.zaltadex.activity.TermsConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsInfoJobsTest extends AppTestBase {

    /**
     * The exact text that both share actions must put in the shared message: the store listing for
     * the app's package id.
     */
    private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=com.zaltadex";

    /** Clicks a row and returns the class name of the screen it started. */
    private static String opens(Activity activity, int row) {
        activity.findViewById(row).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null means the click started no activity, which the feedback test relies on when no mail
        // app can handle the intent.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Clicks the row and expects a chooser wrapping a plain-text ACTION_SEND, failing the test
     * otherwise; it returns only the shared text, so callers compare just the message.
     */
    private static String sharedText(Activity activity, int row) {
        activity.findViewById(row).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void settingsOpensFromMyProfileAndEachRowOpensItsScreen() throws Exception {
        // A user is signed in before MyProfileActivity is set up.
        signIn(newUser("ann", "ann@mail.test", "secret1"));
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals(SettingActivity.class.getName(), opens(profile, R.id.setting_img));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(EditProfileActivity.class.getName(), opens(settings, R.id.edit_profile_tv));
        assertEquals(ChangePasswordActivity.class.getName(), opens(settings, R.id.change_password_tv));
        assertEquals(BlockedUserActivity.class.getName(), opens(settings, R.id.blocked_user_tv));
        assertEquals(AboutUsActivity.class.getName(), opens(settings, R.id.about_us_tv));
        // These two rows are told apart by their comeFrom extra, which the info screen reads to
        // choose its page (see eachInfoPageLoadsItsPageFromTheServer), so the extra is checked
        // rather than the class.
        settings.findViewById(R.id.term_of_use_tv).performClick();
        assertEquals("terms_of_use", shadowOf(settings).getNextStartedActivity().getStringExtra("comeFrom"));
        settings.findViewById(R.id.privacy_policy_tv).performClick();
        assertEquals("privacy_policy", shadowOf(settings).getNextStartedActivity().getStringExtra("comeFrom"));

        // Sign-out asks first; the test only checks that the confirmation dialog is showing with
        // its message and never confirms it.
        settings.findViewById(R.id.sign_out_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure, you want to sign out?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void feedbackMailGoesToSupportWhenAMailAppResolves() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no app registered for mailto, the feedback row starts nothing, so opens returns
        // null.
        assertNull(opens(settings, R.id.feedback_contact_us_tv));

        // Registers a compose activity with a SENDTO/mailto filter in the shadow package manager,
        // so that the same click now finds a handler and starts the mail intent.
        ComponentName mailApp = new ComponentName("org.mail.test", "org.mail.test.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, filter);

        settings.findViewById(R.id.feedback_contact_us_tv).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is only the bare scheme; the recipient (first entry of EXTRA_EMAIL) and the
        // subject travel as extras.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("info@support-mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsAndHomeShareTheStoreLink() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settings is built with no one signed in and home only after signing in; both must share
        // the same link.
        assertEquals(STORE_LINK, sharedText(settings, R.id.share_app_tv));

        signIn(newUser("bea", "bea@mail.test", "secret1"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(STORE_LINK, sharedText(home, R.id.share_img));
    }

    @Test
    public void eachInfoPageLoadsItsPageFromTheServer() throws Exception {
        // Columns are the comeFrom extra, the toolbar title, the path under the server's base URL,
        // and the h1 expected in the served page; for example, disclaimer gives the title
        // Disclaimers, loads baseUrl + "disclaimer", and that page must contain
        // "<h1>Disclaimer</h1>".
        String[][] cases = {
                {"terms_of_use", "Terms and Conditions", "terms_and_conditions", "Terms and Conditions"},
                {"privacy_policy", "Privacy Policy", "privacy_policy", "Privacy Policy"},
                {"disclaimer", "Disclaimers", "disclaimer", "Disclaimer"}};
        for (String[] c : cases) {
            Intent intent = new Intent(context, TermsConditionsActivity.class).putExtra("comeFrom", c[0]);
            TermsConditionsActivity activity = Robolectric.buildActivity(TermsConditionsActivity.class, intent).setup().get();
            assertEquals(c[1], ((TextView) activity.findViewById(R.id.toolbar_tv)).getText().toString());
            // With the network left as it is, the content layout shows and the error view is gone.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout2).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rlError).getVisibility());

            // The WebView shadow records the URL without fetching it, so the page is then read
            // straight from the server with java.net to prove that the path exists and carries the
            // right heading.
            String url = shadowOf((WebView) activity.findViewById(R.id.wvTermsOfCondition)).getLastLoadedUrl();
            assertEquals(server.baseUrl() + c[2], url);
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + c[3] + "</h1>"));
            }
        }
    }

    @Test
    public void infoPageOfflineShowsTheErrorViewAndAToast() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before setup makes the screen find no connection when it
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(context, TermsConditionsActivity.class).putExtra("comeFrom", "privacy_policy");
        TermsConditionsActivity activity = Robolectric.buildActivity(TermsConditionsActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlError).getVisibility());
        assertEquals("Internet connection is not available.", ShadowToast.getTextOfLatestToast());
        // Offline, nothing is loaded into the WebView, so its last loaded URL stays null.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.wvTermsOfCondition)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_name_tv)).getText().toString());

        about.findViewById(R.id.website_url_tv).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + ((TextView) about.findViewById(R.id.website_url_tv)).getText(), browser.getDataString());
    }

    /**
     * Values are taken by position in the order name, email, phone, subject, message; any values
     * past the fifth, such as the expected toast in the cases table, are ignored. The same
     * activity is returned, so it can be refilled and submitted again.
     */
    private static ContactUsActivity fillContactForm(ContactUsActivity activity, String... values) {
        int[] fields = {R.id.edt_yourname, R.id.edt_email, R.id.edt_phone_number, R.id.edt_subject, R.id.edt_message};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void contactFormSendsTheMessageAndCloses() {
        ContactUsActivity activity = fillContactForm(Robolectric.buildActivity(ContactUsActivity.class).setup().get(),
                "Cy", "cy@mail", "5551234567", "Hello", "Love the app.");
        // cy@mail is refused, and nothing is sent for this submit; the server later holds exactly
        // one message.
        assertEquals("Please enter valid email.", ShadowToast.getTextOfLatestToast());
        fillContactForm(activity, "Cy", "cy@mail.test", "5551234567", "Hello", "Love the app.");

        // Sending does not finish within the click, so the test waits until the activity is
        // finishing before reading the toast and the server's record.
        waitUntil(activity::isFinishing);
        assertEquals("Thank you for contacting us. We will get back to you soon.", ShadowToast.getTextOfLatestToast());
        // Only the second, valid submit reached the server, and each field is stored under its own
        // key, with the phone number under contact_no.
        assertEquals(1, server.contactMessages().size());
        Map<String, String> kept = server.contactMessages().get(0);
        assertEquals("Cy", kept.get("name"));
        assertEquals("cy@mail.test", kept.get("email"));
        assertEquals("5551234567", kept.get("contact_no"));
        assertEquals("Hello", kept.get("subject"));
        assertEquals("Love the app.", kept.get("message"));
    }

    @Test
    public void contactFormChecksItsFieldsInOrder() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // In each case every field before the bad one is valid, so the toast names the first
        // failing check in field order; for example, 555123456 has 9 digits, one short of the 10
        // to 15 range. The last column is the expected toast.
        String[][] cases = {
                {"", "cy@mail.test", "5551234567", "Hi", "Text", "Please enter name."},
                {"Cy", "", "5551234567", "Hi", "Text", "Please enter email."},
                {"Cy", "cy@mail", "5551234567", "Hi", "Text", "Please enter valid email."},
                {"Cy", "cy@mail.test", "", "Hi", "Text", "Please enter phone number."},
                {"Cy", "cy@mail.test", "555123456", "Hi", "Text", "Phone number must be 10 to 15 digits."},
                {"Cy", "cy@mail.test", "5551234567", "", "Text", "Please enter subject."},
                {"Cy", "cy@mail.test", "5551234567", "Hi", "", "Please enter message."}};
        for (String[] c : cases) {
            fillContactForm(activity, c);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // No case passed every check, so the screen stays open.
        assertFalse(activity.isFinishing());
    }
}
