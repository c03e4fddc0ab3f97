/*
 * Binds user_info_fragment: two buttons, the credit and number text views, their LinearLayout
 * containers, a subtitle and a plain separator View. inflate funnels into bind, which checks eight
 * ids in turn, casts the root to LinearLayout and calls the private constructor, so every field of
 * a returned binding is non-null. The binding only holds references; it sets no text and no
 * visibility.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thegrizzlylabs.geniusfax.R;

/**
 * Holds the eight required views of user_info_fragment.
 */
public final class UserInfoFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addCreditsButton;

  /**
   * Bound as LinearLayout, so a view with this id of another class fails with ClassCastException
   * when it is assigned in bind.
   */
  @NonNull
  public final LinearLayout creditLayout;

  @NonNull
  public final TextView creditView;

  @NonNull
  public final Button getNumberButton;

  @NonNull
  public final LinearLayout numberLayout;

  @NonNull
  public final TextView numberSubtitleView;

  @NonNull
  public final TextView numberView;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View separator;

  private UserInfoFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button addCreditsButton,
      @NonNull LinearLayout creditLayout,
      @NonNull TextView creditView,
      @NonNull Button getNumberButton,
      @NonNull LinearLayout numberLayout,
      @NonNull TextView numberSubtitleView,
      @NonNull TextView numberView,
      @NonNull View separator) {
    this.rootView = rootView;
    this.addCreditsButton = addCreditsButton;
    this.creditLayout = creditLayout;
    this.creditView = creditView;
    this.getNumberButton = getNumberButton;
    this.numberLayout = numberLayout;
    this.numberSubtitleView = numberSubtitleView;
    this.numberView = numberView;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the returned View is the layout root; passing a parent
    // still lets the inflater build LayoutParams for it.
    View root = inflater.inflate(R.layout.user_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the eight lookups, so on a break it names the view that was
    // missing. The order is alphabetical by field, and when several views are missing only the
    // first in that order is reported.
    missingId: {
      id = R.id.add_credits_button;
      Button addCreditsButton = ViewBindings.findChildViewById(rootView, id);
      if (addCreditsButton == null) {
        break missingId;
      }

      id = R.id.credit_layout;
      LinearLayout creditLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditLayout == null) {
        break missingId;
      }

      id = R.id.credit_view;
      TextView creditView = ViewBindings.findChildViewById(rootView, id);
      if (creditView == null) {
        break missingId;
      }

      id = R.id.get_number_button;
      Button getNumberButton = ViewBindings.findChildViewById(rootView, id);
      if (getNumberButton == null) {
        break missingId;
      }

      id = R.id.number_layout;
      LinearLayout numberLayout = ViewBindings.findChildViewById(rootView, id);
      if (numberLayout == null) {
        break missingId;
      }

      id = R.id.number_subtitle_view;
      TextView numberSubtitleView = ViewBindings.findChildViewById(rootView, id);
      if (numberSubtitleView == null) {
        break missingId;
      }

      id = R.id.number_view;
      TextView numberView = ViewBindings.findChildViewById(rootView, id);
      if (numberView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new UserInfoFragmentBinding((LinearLayout) rootView, addCreditsButton, creditLayout, creditView, getNumberButton, numberLayout, numberSubtitleView, numberView, separator);
    }
    // For example, a layout without number_subtitle_view fails with a message ending in
    // id/number_subtitle_view, and number_view and separator are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
