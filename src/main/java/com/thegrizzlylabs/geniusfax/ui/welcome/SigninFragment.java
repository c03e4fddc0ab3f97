/*
 * Handles sign-in. It reads the email and password, sends a login request, and on success saves
 * the returned token. On Android 13 and later it then requests the notification permission before
 * closing the host activity. Sign-in starts from the button or the keyboard's done action, and
 * either way reaches signIn. In every shown path, success ends in onPermissionResult, which
 * finishes the activity; on older versions that happens at once.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.common.permission.Permission;
import com.thegrizzlylabs.common.permission.PermissionManager;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.model.ApiLoginInfo;
import com.thegrizzlylabs.geniusfax.api.model.ApiToken;
import com.thegrizzlylabs.geniusfax.databinding.SigninFragmentBinding;
import com.thegrizzlylabs.geniusfax.util.FormatUtils;
import com.thegrizzlylabs.geniusfax.util.GFLogUtil;
import com.thegrizzlylabs.geniusfax.util.GFWebViewHelper;
import com.thegrizzlylabs.geniusfax.util.LoginManager;

import kotlin.Unit;

public class SigninFragment extends Fragment {

    private SigninFragmentBinding binding;
    /**
     * Stays null below Android 13; it is only used under the same SDK check, both here and in
     * SigninCallback.
     */
    private PermissionManager notificationPermissionManager = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Permission notificationPermission = new Permission(Manifest.permission.POST_NOTIFICATIONS, 0);
            notificationPermissionManager = new PermissionManager(
                    this,
                    notificationPermission,
                    grantResults -> {
                        // Whatever the grant results, the activity finishes, so a denied
                        // permission does not block sign-in.
                        onPermissionResult();
                        return Unit.INSTANCE;
                    }
            );
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = SigninFragmentBinding.inflate(inflater, container, false);

        binding.signinButton.setOnClickListener(view -> signIn());

        binding.passwordView.setOnEditorActionListener(this::onEditorAction);

        binding.forgetPassword.setOnClickListener(view -> forgotPassword());

        return binding.getRoot();
    }

    private void signIn() {
        // Only the email is sanitized; the password is sent exactly as typed.
        String login = FormatUtils.getSanitizedEmail(binding.emailView.getText().toString());
        String password = binding.passwordView.getText().toString();

        // Only emptiness is checked here, with no email-format check, so a malformed login goes to
        // the server and its error message is shown.
        if (login.equals("") || password.equals("")) {
            // Enter credentials
            DialogHelpers.showMessageDialog(getActivity(), R.string.message_enter_credentials);
        } else {
            DialogHelpers.showProgressDialog(getActivity(), R.string.progress_login, true);
            GFLogUtil.logEvent(GFLogUtil.Event.LOGIN);
            ApiLoginInfo loginInfo = new ApiLoginInfo(login, password);
            // The request is asynchronous. SigninCallback hides the progress dialog shown above on
            // both success and failure.
            ApiUtil.createService(getActivity()).login(loginInfo).enqueue(new SigninCallback(getActivity()));
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.signIn();
        }
        // Returning false leaves the action unconsumed, so the keyboard's own handling of done
        // still runs after signIn.
        return false;
    }

    private void forgotPassword() {
        GFLogUtil.logEvent(GFLogUtil.Event.FORGOT_PASSWORD);
        final GFWebViewHelper webViewHelper = new GFWebViewHelper(requireContext());
        webViewHelper.openUrl(getString(R.string.url_forgot_password));
    }

    private void onPermissionResult() {
        requireActivity().finish();
    }

    class SigninCallback extends GeneralCallback<ApiToken> {

        SigninCallback(Context context) {
            super(context);
        }

        @Override
        public void onFailure(String errorMessage) {
            // The reply can arrive after the fragment has left its activity. getActivity is then
            // null and nothing is shown.
            if (getActivity() != null) {
                DialogHelpers.hideProgressDialog(getActivity());
                DialogHelpers.showMessageDialog(getActivity(), errorMessage == null ? getString(R.string.error_sign_in) : errorMessage);
            }
        }

        @Override
        public void onSuccess(ApiToken result) {
            if (getActivity() == null) {
                return;
            }
            DialogHelpers.hideProgressDialog(getActivity());
            // The token is saved before the permission step, so the user stays signed in even if
            // the permission request never returns.
            LoginManager.saveToken(getActivity(), result.getToken());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // When this returns true, the activity finishes at once. When it returns false,
                // finishing is left to the callback passed in onCreate.
                if (notificationPermissionManager.checkPermissionGrantedAndRequestIfNeeded()) {
                    onPermissionResult();
                }
            } else {
                onPermissionResult();
            }
        }
    }
}
