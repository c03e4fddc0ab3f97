/*
 * Typed view holder for the fax_details_activity layout: twelve directly typed views plus an
 * included toolbar under a RelativeLayout root. bind walks thirteen IDs in a fixed order, stops at
 * the first one that cannot be found, and otherwise calls the private constructor with every view.
 * The toolbar view is wrapped by ToolbarBinding.bind before construction. inflate and bind are the
 * only ways to get an instance, and its fields never change afterwards.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxStatusLayout;

public final class FaxDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView confirmationReceiptButton;

  @NonNull
  public final LinearLayout confirmationReceiptLine;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final ImageView directionImage;

  @NonNull
  public final TextView documentButton;

  @NonNull
  public final TextView faxNumberView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView pageCountView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * An app-defined view class; the layout must use FaxStatusLayout or a subclass under
   * status_layout, or the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final FaxStatusLayout statusLayout;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final TextView titleView;

  /**
   * Holder for the toolbar include rather than the raw view.
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  /**
   * Private; bind supplies every argument, and only after all lookups have succeeded.
   */
  private FaxDetailsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView confirmationReceiptButton, @NonNull LinearLayout confirmationReceiptLine,
      @NonNull TextView dateView, @NonNull ImageView directionImage,
      @NonNull TextView documentButton, @NonNull TextView faxNumberView,
      @NonNull TextView nameView, @NonNull TextView pageCountView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull FaxStatusLayout statusLayout,
      @NonNull TextView statusMessage, @NonNull TextView titleView,
      @NonNull ToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.confirmationReceiptButton = confirmationReceiptButton;
    this.confirmationReceiptLine = confirmationReceiptLine;
    this.dateView = dateView;
    this.directionImage = directionImage;
    this.documentButton = documentButton;
    this.faxNumberView = faxNumberView;
    this.nameView = nameView;
    this.pageCountView = pageCountView;
    this.refreshLayout = refreshLayout;
    this.statusLayout = statusLayout;
    this.statusMessage = statusMessage;
    this.titleView = titleView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters stay unresolved and the view is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fax_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxDetailsActivityBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on a break it still holds the ID that failed.
    int id;
    missingId: {
      // Lookups run in this order; if several views are missing, only the first one is reported.
      id = R.id.confirmation_receipt_button;
      TextView confirmationReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmationReceiptButton == null) {
        break missingId;
      }

      id = R.id.confirmation_receipt_line;
      LinearLayout confirmationReceiptLine = ViewBindings.findChildViewById(rootView, id);
      if (confirmationReceiptLine == null) {
        break missingId;
      }

      id = R.id.date_view;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.direction_image;
      ImageView directionImage = ViewBindings.findChildViewById(rootView, id);
      if (directionImage == null) {
        break missingId;
      }

      id = R.id.document_button;
      TextView documentButton = ViewBindings.findChildViewById(rootView, id);
      if (documentButton == null) {
        break missingId;
      }

      id = R.id.fax_number_view;
      TextView faxNumberView = ViewBindings.findChildViewById(rootView, id);
      if (faxNumberView == null) {
        break missingId;
      }

      id = R.id.name_view;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.page_count_view;
      TextView pageCountView = ViewBindings.findChildViewById(rootView, id);
      if (pageCountView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.status_layout;
      FaxStatusLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.status_message;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Runs only after the toolbar view is found; anything thrown inside the nested bind would
      // surface from this call, not from the missingId path below.
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      // Requires the root to be a RelativeLayout.
      return new FaxDetailsActivityBinding((RelativeLayout) rootView, confirmationReceiptButton,
          confirmationReceiptLine, dateView, directionImage, documentButton, faxNumberView,
          nameView, pageCountView, refreshLayout, statusLayout, statusMessage, titleView,
          binding_toolbarLayout);
    }
    // Only reached after a break; the message carries the resource name, not the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
