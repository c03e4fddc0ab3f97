/*
 * Binding for item_row, with a private constructor and inflate overloads that funnel into bind.
 * bind is the single place that checks the required views and casts the root to RelativeLayout, so
 * callers get non-null descriptionField, priceField and progressBar or an exception.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thegrizzlylabs.geniusfax.R;

/**
 * Holds the three required views of item_row.
 */
public final class ItemRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descriptionField;

  @NonNull
  public final TextView priceField;

  @NonNull
  public final ProgressBar progressBar;

  private ItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView descriptionField,
      @NonNull TextView priceField,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.descriptionField = descriptionField;
    this.priceField = priceField;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no LayoutParams from its layout attributes until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description_field;
      // The first missing id wins: when description_field is absent, price_field and progress_bar
      // are never looked up.
      TextView descriptionField = ViewBindings.findChildViewById(rootView, id);
      if (descriptionField == null) {
        break missingId;
      }

      id = R.id.price_field;
      TextView priceField = ViewBindings.findChildViewById(rootView, id);
      if (priceField == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ItemRowBinding((RelativeLayout) rootView, descriptionField, priceField, progressBar);
    }
    // getResourceName turns the remembered id into its package:id/name form, for example ending in
    // id/price_field when the price view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
