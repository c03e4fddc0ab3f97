/*
 * Wraps an inflated fax_row in typed references. bind looks up each required id below the given
 * root and casts the root to RelativeLayout, and both inflate overloads end in bind. A root of
 * another class throws ClassCastException, and a missing id throws NullPointerException before any
 * binding exists, so every public field of a returned instance is non-null.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxStatusLayout;

/**
 * Holds the four required views of fax_row.
 */
public final class FaxRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final TextView infoView;

  @NonNull
  public final TextView numberView;

  @NonNull
  public final FaxStatusLayout statusLayout;

  private FaxRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dateView,
      @NonNull TextView infoView,
      @NonNull TextView numberView,
      @NonNull FaxStatusLayout statusLayout) {
    this.rootView = rootView;
    this.dateView = dateView;
    this.infoView = infoView;
    this.numberView = numberView;
    this.statusLayout = statusLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the call returns the row's own root rather than the
    // parent; the parent still supplies LayoutParams, and the row is added afterwards when asked.
    // Passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fax_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxRowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the failing id for the message. Checks run
    // in field order, so with both info_view and status_layout missing the error names info_view.
    missingId: {
      id = R.id.date_view;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.info_view;
      TextView infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.number_view;
      TextView numberView = ViewBindings.findChildViewById(rootView, id);
      if (numberView == null) {
        break missingId;
      }

      id = R.id.status_layout;
      FaxStatusLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      return new FaxRowBinding((RelativeLayout) rootView, dateView, infoView, numberView, statusLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
