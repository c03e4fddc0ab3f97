/*
 * Robolectric tests for account flows against the server field inherited from AppTest. They cover
 * sign-up and sign-in validation and server errors, the links on those screens, and the settings
 * screen's email change, account deletion and sign-out. Each test drives the real activities by
 * typing into and clicking views by id and waits for asynchronous replies with waitUntil. It then
 * checks the local login state, the message shown and the accounts the server holds.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.melvinia.beacon.Beacon;
import com.thegrizzlylabs.geniusfax.ui.settings.SettingsActivity;
import com.thegrizzlylabs.geniusfax.ui.settings.SettingsFragment;
import com.thegrizzlylabs.geniusfax.ui.welcome.SigninActivity;
import com.thegrizzlylabs.geniusfax.ui.welcome.SignupActivity;
import com.thegrizzlylabs.geniusfax.ui.welcome.WelcomeActivity;
import com.thegrizzlylabs.geniusfax.util.LoginManager;
import com.thegrizzlylabs.geniusfax.util.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

    /**
     * Types all three fields and submits in one step, so each call re-enters every value rather
     * than only the one being corrected.
     */
    private void fillSignup(SignupActivity activity, String email, String confirmation, String password) {
        type(activity, R.id.email_view, email);
        type(activity, R.id.confirm_view, confirmation);
        type(activity, R.id.password_view, password);
        click(activity, R.id.signup_button);
    }

    @Test
    public void signUpChecksEmailThenConfirmationThenPasswordAndSavesTheToken() {
        SignupActivity activity = start(SignupActivity.class);

        // Every input is wrong here, yet only the email message is expected, so validation stops
        // at the first failing check.
        fillSignup(activity, "not-an-email", "other", "123");
        assertEquals(app.getString(R.string.message_invalid_email_address), shownMessage(activity));
        fillSignup(activity, "new@example.com", "other@example.com", "123");
        assertEquals(app.getString(R.string.message_email_match), shownMessage(activity));
        // The confirmation differs in case and surrounding spaces yet passes the match check,
        // since the next message is about the password. Five characters are too short, and the six
        // below are enough.
        fillSignup(activity, "new@example.com", " NEW@example.com ", "12345");
        assertEquals(app.getString(R.string.message_password_too_short), shownMessage(activity));
        fillSignup(activity, "new@example.com", "new@example.com", "123456");

        waitUntil(activity::isFinishing);
        assertTrue(LoginManager.isUserConnected(app));
        assertNotNull(server.findUser("new@example.com"));
    }

    @Test
    public void signUpShowsTheServerErrorAndOpensTermsAndPrivacy() throws Exception {
        // Creates the account on the server and then clears it locally, so the sign-up below
        // collides with an email that already exists.
        signedIn("taken@example.com");
        LoginManager.removeAllUserInfo(start(WelcomeActivity.class));
        SignupActivity activity = start(SignupActivity.class);

        fillSignup(activity, "taken@example.com", "taken@example.com", "123456");

        waitUntil(() -> shownMessage(activity) != null);
        // The server's text is shown as it is, and the form stays open for another try.
        assertEquals("An account already exists for taken@example.com", shownMessage(activity));
        assertFalse(activity.isFinishing());
        // Drains the intent already queued, so the next two reads come from the terms and privacy
        // clicks.
        nextStartedActivity();
        click(activity, R.id.terms);
        assertEquals(Uri.parse(app.getString(R.string.url_terms)), nextStartedActivity().getData());
        click(activity, R.id.privacy);
        assertEquals(Uri.parse(app.getString(R.string.url_privacy)), nextStartedActivity().getData());
    }

    @Test
    public void signInNeedsBothFieldsShowsServerErrorsAndAsksForNotifications() throws Exception {
        signedIn("user@example.com");
        LoginManager.removeAllUserInfo(start(WelcomeActivity.class));
        SigninActivity activity = start(SigninActivity.class);

        type(activity, R.id.email_view, "user@example.com");
        click(activity, R.id.signin_button);
        assertEquals(app.getString(R.string.message_enter_credentials), shownMessage(activity));
        type(activity, R.id.password_view, "wrong");
        click(activity, R.id.signin_button);
        waitUntil(() -> "Wrong email or password".equals(shownMessage(activity)));
        type(activity, R.id.password_view, "secret1");
        click(activity, R.id.signin_button);

        waitUntil(() -> LoginManager.isUserConnected(app));
        // After a successful sign-in the activity asks for the notification permission and only
        // finishes once the answer comes back; a denial still closes it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // A reply that comes after the sign-in form has gone is dropped, failure or success.
        LoginManager.removeAllUserInfo(activity);
        // The user is signed out first, so a late success would leave them connected at the end.
        // The loop tries both a failing and a succeeding password, and removing the fragment
        // before settle lets each reply arrive with the form gone.
        for (String password : new String[]{"wrong", "secret1"}) {
            SigninActivity left = start(SigninActivity.class);
            type(left, R.id.email_view, "user@example.com");
            type(left, R.id.password_view, password);
            click(left, R.id.signin_button);
            left.getSupportFragmentManager().beginTransaction().remove(left.getSupportFragmentManager().findFragmentById(R.id.signin_fragment)).commitNow();
            settle();
        }
        assertFalse(LoginManager.isUserConnected(app));
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        SigninActivity activity = start(SigninActivity.class);

        click(activity, R.id.forget_password);

        assertEquals(Uri.parse(app.getString(R.string.url_forgot_password)), nextStartedActivity().getData());
    }

    private SettingsFragment openSettings(String login) throws Exception {
        signedIn(login);
        // Fetches the user info from the server and waits until it is stored under PREF_USER_KEY,
        // so the settings screen opens with the email already known.
        new UserManager(app, null).updateUserInfo();
        waitUntil(() -> app.getSharedPreferences("PREF_USER", 0).contains("PREF_USER_KEY"));
        SettingsActivity activity = start(SettingsActivity.class);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static boolean changeEmail(EditTextPreference preference, String email) {
        // What the preference's dialog does when it is closed with OK.
        if (preference.callChangeListener(email)) {
            preference.setText(email);
            return true;
        }
        // false means the listener rejected the value, and the stored text is left unchanged.
        return false;
    }

    @Test
    public void emailChangeIsCheckedSentAndRolledBackOnFailure() throws Exception {
        // A second account exists first, so changing to its email can fail on the server.
        signedIn("other@example.com");
        SettingsFragment fragment = openSettings("me@example.com");
        EditTextPreference email = fragment.findPreference("email");
        assertEquals("me@example.com", email.getSummary());
        assertEquals("1.9.0-2079", fragment.findPreference(app.getString(R.string.pref_version_key)).getSummary());

        // The listener itself refuses an invalid address, and the activity shows the message.
        assertFalse(changeEmail(email, "not an email"));
        assertEquals(app.getString(R.string.message_invalid_email_address), shownMessage(fragment.requireActivity()));

        // Accepted locally, so changeEmail returns true; the server then refuses it, and the text
        // goes back to the old address.
        assertTrue(changeEmail(email, "other@example.com"));
        waitUntil(() -> "me@example.com".equals(email.getText()));
        assertEquals("An account already exists for other@example.com", shownMessage(fragment));

        assertTrue(changeEmail(email, "new@example.com"));
        waitUntil(() -> server.findUser("new@example.com") != null);
        // A successful change renames the account on the server rather than adding a second one.
        assertNull(server.findUser("me@example.com"));
    }

    @Test
    public void deleteAccountAsksThenDeletesAndReturnsToWelcome() throws Exception {
        SettingsFragment fragment = openSettings("gone@example.com");
        Preference delete = fragment.findPreference("deleteAccount");

        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Presses the confirmation dialog's positive button, the step that leads to the deletion
        // awaited below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits for both the server account and the local login to be gone, then for the settings
        // screen to finish.
        waitUntil(() -> server.findUser("gone@example.com") == null && !LoginManager.isUserConnected(app));
        waitUntil(() -> fragment.requireActivity().isFinishing());
        Intent next = nextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Stored user info is cleared too, not only the login.
        assertNull(new UserManager(app, null).getUserInfo());
    }

    @Test
    public void signOutClearsTheUserAndLogsTheHelpDeskOut() throws Exception {
        SettingsFragment fragment = openSettings("out@example.com");
        // Identifies the user with Beacon first, so that clearing its email on sign-out can be
        // observed.
        Beacon.identify("out@example.com");

        fragment.findPreference("logout").performClick();

        assertFalse(LoginManager.isUserConnected(app));
        assertNull(Beacon.getEmail());
        assertEquals(WelcomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Signing out is local: the server account remains.
        assertNotNull(server.findUser("out@example.com"));
    }
}
