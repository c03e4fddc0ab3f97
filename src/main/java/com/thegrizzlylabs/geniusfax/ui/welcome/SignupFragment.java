/*
 * Handles the sign-up form: links to the terms and privacy pages, and account creation. signUp
 * checks the form locally, then sends the email and password to the signup endpoint. On success
 * SignupCallback saves the returned token and finishes the host activity. Unlike sign-in, there is
 * no notification-permission step.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.model.ApiLoginInfo;
import com.thegrizzlylabs.geniusfax.api.model.ApiToken;
import com.thegrizzlylabs.geniusfax.databinding.SignupFragmentBinding;
import com.thegrizzlylabs.geniusfax.util.FormatUtils;
import com.thegrizzlylabs.geniusfax.util.GFLogUtil;
import com.thegrizzlylabs.geniusfax.util.GFWebViewHelper;
import com.thegrizzlylabs.geniusfax.util.LoginManager;

public class SignupFragment extends Fragment {

    private SignupFragmentBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = SignupFragmentBinding.inflate(inflater, container, false);

        binding.terms.setOnClickListener(view -> openTermsAndConditions());

        binding.privacy.setOnClickListener(view -> openPrivacyPolicy());

        binding.signupButton.setOnClickListener(view -> signUp());

        binding.passwordView.setOnEditorActionListener(this::onEditorAction);

        return binding.getRoot();

    }

    private void openTermsAndConditions() {
        GFLogUtil.logEvent(GFLogUtil.Event.TERMS_AND_CONDITIONS);
        final GFWebViewHelper webViewHelper = new GFWebViewHelper(requireContext());
        webViewHelper.openUrl(getString(R.string.url_terms));
    }

    private void openPrivacyPolicy() {
        GFLogUtil.logEvent(GFLogUtil.Event.PRIVACY_POLICY);
        final GFWebViewHelper webViewHelper = new GFWebViewHelper(requireContext());
        webViewHelper.openUrl(getString(R.string.url_privacy));
    }

    private void signUp() {
        // Both fields go through the same sanitizing, so they can be compared to each other
        // afterwards.
        String email = FormatUtils.getSanitizedEmail(binding.emailView.getText().toString());
        String confirmation = FormatUtils.getSanitizedEmail(binding.confirmView.getText().toString());

        // Check email syntax
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogHelpers.showMessageDialog(getActivity(), R.string.message_invalid_email_address);
            return;
        }

        // Compare email and confirm
        if (email.compareTo(confirmation) != 0) {
            DialogHelpers.showMessageDialog(getActivity(), R.string.message_email_match);
            return;
        }

        // Check Password length
        String password = binding.passwordView.getText().toString();
        // Six characters is the minimum: "abc12" (length 5) is rejected and "abc123" (length 6)
        // passes. Only the length is checked.
        if (password.length() < 6) {
            DialogHelpers.showMessageDialog(getActivity(), R.string.message_password_too_short);
            return;
        }

        DialogHelpers.showProgressDialog(getActivity(), R.string.progress_signup, true);
        GFLogUtil.logEvent(GFLogUtil.Event.SIGNUP);
        ApiLoginInfo loginInfo = new ApiLoginInfo(email, password);
        // The request is asynchronous. SignupCallback hides the progress dialog on both outcomes,
        // as long as the fragment is still attached.
        ApiUtil.createService(getActivity()).signup(loginInfo).enqueue(new SignupCallback(getActivity()));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.signUp();
        }
        // Not consuming the action lets the keyboard still process done after signUp has run.
        return false;
    }

    class SignupCallback extends GeneralCallback<ApiToken> {

        SignupCallback(Context context) {
            super(context);
        }

        @Override
        public void onFailure(String errorMessage) {
            // Skips all UI work if the fragment is no longer attached when the reply arrives.
            if (getActivity() != null) {
                DialogHelpers.hideProgressDialog(getActivity());
                DialogHelpers.showMessageDialog(getActivity(), errorMessage == null ? getString(R.string.error_sign_up) : errorMessage);
            }
        }

        @Override
        public void onSuccess(ApiToken result) {
            if (getActivity() != null) {
                DialogHelpers.hideProgressDialog(getActivity());
                LoginManager.saveToken(getActivity(), result.getToken());
                // Finishing returns to the previous screen. WelcomeActivity re-checks for a saved
                // token in its onResume.
                getActivity().finish();
            }
        }
    }

}
