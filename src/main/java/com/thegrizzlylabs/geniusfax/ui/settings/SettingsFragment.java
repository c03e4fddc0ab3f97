/*
 * Builds the settings screen from an XML preference resource, sets keyboard types for the name,
 * number and email fields, and wires up email change, account deletion, sign-out and the version
 * summary. An email change is checked locally, then sent to the server as part of the cached
 * `user` object; on failure, UserUpdateCallback reloads the stored user to put the old email back.
 * Account deletion asks for confirmation, calls deleteUser, and on success AccountDeletionCallback
 * clears the stored user info and opens the welcome screen. While resumed, the fragment listens
 * for shared-preference changes so list and text summaries follow the stored values.
 */
package com.thegrizzlylabs.geniusfax.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.BuildConfig;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.GeniusFaxService;
import com.thegrizzlylabs.geniusfax.api.model.ApiUser;
import com.thegrizzlylabs.geniusfax.model.User;
import com.thegrizzlylabs.geniusfax.util.LoginManager;
import com.thegrizzlylabs.geniusfax.util.UserManager;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsFragment";

    private EditTextPreference emailPreference;
    /**
     * Filled by updateEmailPreference, which runs before any listener can fire. The email listener
     * overwrites its login before sending, so after a failed update it holds the rejected email
     * until it is reloaded.
     */
    private User user; // Store a copy of the user preferences until server sends his reply

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: PreferenceFragmentCompat calls onCreatePreferences from here, and that
        // inflates the preferences every findPreference below depends on.
        super.onCreate(savedInstanceState);

        // Configure the EditText mode
        EditTextPreference name =  findPreference(getString(R.string.pref_name_key));
        name.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME));

        EditTextPreference number =  findPreference(getString(R.string.pref_number_key));
        number.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_PHONE));

        emailPreference = findPreference("email");
        emailPreference.setOnBindEditTextListener(editText -> editText.setInputType(
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));

        // Loads `user` and shows the stored email. The change and delete handlers below read
        // `user.id` and `user.login`, so this must run before either can fire.
        updateEmailPreference();

        // Handle email changes
        emailPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // EditTextPreference delivers its new value as a String, so the cast holds.
            String newEmail = (String) newValue;
            // Check his email is valid
            if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                DialogHelpers.showMessageDialog(getActivity(), R.string.message_invalid_email_address);
                // Returning false rejects the change, so neither the stored value nor the field is
                // updated.
                return false;
            } else {
                // Change email address on server side
                GeniusFaxService service = ApiUtil.createService(getActivity());

                // The new login is set on the cached user and sent whole. Returning true then
                // stores the new email before the server answers, and the failure callback rolls
                // it back.
                user.login = newEmail;
                DialogHelpers.showProgressDialog(getActivity(), R.string.progress_update_email, true);
                // The request is asynchronous; the progress dialog shown above stays up until one
                // of UserUpdateCallback's methods hides it.
                service.updateUser(user, user.id).enqueue(new UserUpdateCallback(getContext()));
                return true;
            }
        });

        // Account deletion
        findPreference("deleteAccount").setOnPreferenceClickListener(preference -> {

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.delete_account_dialog_title)
                    .setMessage(R.string.delete_account_dialog_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.confirm_delete_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete account
                            LogUtil.log(TAG, "Launching delete account task");
                            DialogHelpers.showProgressDialog(getActivity(), R.string.progress_delete_acount, true);
                            // Deletes the account whose id was loaded into `user` by
                            // updateEmailPreference.
                            ApiUtil.createService(getActivity()).deleteUser(user.id).enqueue(new AccountDeletionCallback(getActivity()));
                        }
                    })
                    .create()
                    .show();

            // Returning false leaves the click unhandled, so the preference's default click
            // behaviour still runs after the dialog is shown.
            return false;
        });

        // Sign out
        findPreference("logout").setOnPreferenceClickListener(preference -> {
            LoginManager.signOut(getActivity());
            return false;
        });

        // Shows the version name and version code joined by a hyphen.
        findPreference(getString(R.string.pref_version_key)).setSummary(BuildConfig.VERSION_NAME + "-" + BuildConfig.VERSION_CODE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause. initSummaries refreshes every
        // summary here, because values may have changed while the listener was off.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        initSummaries(getPreferenceScreen());
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Init summary values in a preference group (category or screen) (recursive)
     *
     * @param preferenceGroup Group with preferences to init (categories and screens are supported)
     */
    public static void initSummaries(PreferenceGroup preferenceGroup) {
        // Walks the tree depth first: nested categories and screens are entered recursively, and
        // only leaf preferences get a summary.
        for (int index = 0; index < preferenceGroup.getPreferenceCount(); index++) {
            Preference preference = preferenceGroup.getPreference(index);
            if (preference instanceof PreferenceGroup) {
                initSummaries((PreferenceGroup) preference);
            } else {
                setSummary(preference);
            }
        }
    }

    /**
     * Set summary value for a preference
     *
     * @param preference Preference to set summary
     */
    public static void setSummary(Preference preference) {
        // A ListPreference shows its display entry rather than its stored value, and an
        // EditTextPreference shows its text. Any other type, including null, matches neither
        // branch and is left unchanged.
        if (preference instanceof ListPreference) {
            ListPreference listPfe = (ListPreference) preference;
            preference.setSummary(listPfe.getEntry());
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTxtPref = (EditTextPreference) preference;
            preference.setSummary(editTxtPref.getText());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a changed key that has no preference on this screen;
        // setSummary then does nothing.
        setSummary(findPreference(key));
    }

    /**
     * Receives the server's reply to the email update sent from the email change listener.
     */
    public class UserUpdateCallback extends GeneralCallback<ApiUser> {

        public UserUpdateCallback(Context context) {
            super(context);
        }

        @Override
        public void onFailure(String errorMessage) {
            DialogHelpers.hideProgressDialog(getActivity());
            // The failure is reported as a caught exception before the user is told, so it is
            // recorded even if the dialog cannot be shown.
            LogUtil.reportCaughtException(new RuntimeException("Unable to update user info. Message : " + errorMessage));

            // Handle error message
            DialogHelpers.showMessageDialog(SettingsFragment.this, errorMessage == null ? getString(R.string.error_update_email) : errorMessage);

            // rollback to previously stored user info
            updateEmailPreference();

        }

        @Override
        public void onSuccess(ApiUser result) {
            // Only the progress dialog needs closing, because the new email was already stored
            // when the change listener returned true.
            DialogHelpers.hideProgressDialog(getActivity());
            LogUtil.log(TAG, "User info updated successfully");
        }
    }

    /**
     * Receives the result of deleteUser from the confirmation dialog. On success it takes the user
     * out of the signed-in state.
     */
    public class AccountDeletionCallback extends GeneralCallback<Void> {

        AccountDeletionCallback(Context context) {
            super(context);
        }

        @Override
        public void onFailure(String errorMessage) {
            DialogHelpers.hideProgressDialog(getActivity());
            DialogHelpers.showMessageDialog(getActivity(), errorMessage == null ? getString(R.string.error_delete_account) : errorMessage);
        }

        @Override
        public void onSuccess(Void result) {
            DialogHelpers.hideProgressDialog(getActivity());

            // Stored user info is cleared before the welcome screen starts, so that screen finds
            // no signed-in user.
            LoginManager.removeAllUserInfo(getActivity());
            LoginManager.startWelcomeActivity(getActivity());

            // Display confirmation message
            Toast.makeText(getActivity(), R.string.success_delete_account, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Update screen and set current user object
     */
    private void updateEmailPreference() {
        // Replaces the cached `user` with the stored copy, which drops any unsent or rejected
        // login. The summary is set directly because during onCreate the preference-change
        // listener is not yet registered.
        UserManager userManager = new UserManager(getActivity(), null);
        user = userManager.getUserInfo();
        emailPreference.setSummary(user.login);
        emailPreference.setText(user.login);
    }

}
