/*
 * Binds the six required views of signup_fragment: the three text fields, the sign-up button, and
 * the terms and privacy texts, all under a LinearLayout root. inflate always ends in bind, and
 * bind is the only path to the private constructor, so a returned binding has every field set and
 * non-null. A missing view or a root of another class makes it throw instead.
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
 * Holds the six required views of signup_fragment.
 */
public final class SignupFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText confirmView;

  @NonNull
  public final EditText emailView;

  @NonNull
  public final EditText passwordView;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final Button signupButton;

  @NonNull
  public final TextView terms;

  private SignupFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText confirmView,
      @NonNull EditText emailView,
      @NonNull EditText passwordView,
      @NonNull TextView privacy,
      @NonNull Button signupButton,
      @NonNull TextView terms) {
    this.rootView = rootView;
    this.confirmView = confirmView;
    this.emailView = emailView;
    this.passwordView = passwordView;
    this.privacy = privacy;
    this.signupButton = signupButton;
    this.terms = terms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root gets no
    // LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.signup_fragment, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order confirm_view, email_view, password_view, privacy, signup_button,
    // terms. id always holds the one being tried, so the first absent view in that order is the
    // one reported.
    missingId: {
      id = R.id.confirm_view;
      EditText confirmView = ViewBindings.findChildViewById(rootView, id);
      if (confirmView == null) {
        break missingId;
      }

      id = R.id.email_view;
      EditText emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.password_view;
      EditText passwordView = ViewBindings.findChildViewById(rootView, id);
      if (passwordView == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.signup_button;
      Button signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      return new SignupFragmentBinding((LinearLayout) rootView, confirmView, emailView, passwordView, privacy, signupButton, terms);
    }
    // The NullPointerException carries the resource name, for example ending in id/terms when only
    // the terms text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
