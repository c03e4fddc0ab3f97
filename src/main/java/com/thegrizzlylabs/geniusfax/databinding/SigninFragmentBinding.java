/*
 * Gives the sign-in screen typed, non-null access to its email and password fields, the
 * forgotten-password text and the sign-in button, all found by id below a LinearLayout root.
 * Construction only goes through bind, called directly or via inflate, and bind refuses to build a
 * binding unless all four views exist.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thegrizzlylabs.geniusfax.R;

/**
 * Holds the four required views of signin_fragment.
 */
public final class SigninFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText emailView;

  @NonNull
  public final TextView forgetPassword;

  @NonNull
  public final EditText passwordView;

  @NonNull
  public final Button signinButton;

  /**
   * Private so that every instance passes the checks in bind; the constructor itself checks
   * nothing.
   */
  private SigninFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText emailView,
      @NonNull TextView forgetPassword,
      @NonNull EditText passwordView,
      @NonNull Button signinButton) {
    this.rootView = rootView;
    this.emailView = emailView;
    this.forgetPassword = forgetPassword;
    this.passwordView = passwordView;
    this.signinButton = signinButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SigninFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SigninFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.signin_fragment, parent, false);
    if (attachToParent) {
      // Attaching happens here, after inflating unattached, so the View handed to bind is the
      // layout root and not the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SigninFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each null lookup breaks straight to the error path below and skips the rest,
    // and reaching the return means all four views were found. If email_view is missing,
    // forget_password and the later ids are never checked.
    missingId: {
      id = R.id.email_view;
      EditText emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.forget_password;
      TextView forgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassword == null) {
        break missingId;
      }

      id = R.id.password_view;
      EditText passwordView = ViewBindings.findChildViewById(rootView, id);
      if (passwordView == null) {
        break missingId;
      }

      id = R.id.signin_button;
      Button signinButton = ViewBindings.findChildViewById(rootView, id);
      if (signinButton == null) {
        break missingId;
      }

      // The cast assumes signin_fragment's root is a LinearLayout; any other root class fails here
      // with ClassCastException.
      return new SigninFragmentBinding((LinearLayout) rootView, emailView, forgetPassword, passwordView, signinButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
