/*
 * Typed view holder for the attached_document_item layout. inflate builds the view tree and hands
 * it to bind, which looks up the delete button and two text views by ID and wraps them with the
 * ConstraintLayout root. If any lookup fails, bind throws, naming the first missing ID.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thegrizzlylabs.geniusfax.R;

public final class AttachedDocumentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteDocumentIcon;

  @NonNull
  public final TextView documentName;

  @NonNull
  public final TextView documentPageCount;

  private AttachedDocumentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton deleteDocumentIcon, @NonNull TextView documentName,
      @NonNull TextView documentPageCount) {
    this.rootView = rootView;
    this.deleteDocumentIcon = deleteDocumentIcon;
    this.documentName = documentName;
    this.documentPageCount = documentPageCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachedDocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters are not resolved against a
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachedDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attaching happens separately below, so a caller
    // passing attachToParent true must supply a non-null parent.
    View root = inflater.inflate(R.layout.attached_document_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachedDocumentItemBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.delete_document_icon;
      ImageButton deleteDocumentIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteDocumentIcon == null) {
        break missingId;
      }

      id = R.id.document_name;
      TextView documentName = ViewBindings.findChildViewById(rootView, id);
      if (documentName == null) {
        break missingId;
      }

      id = R.id.document_page_count;
      TextView documentPageCount = ViewBindings.findChildViewById(rootView, id);
      if (documentPageCount == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout.
      return new AttachedDocumentItemBinding((ConstraintLayout) rootView, deleteDocumentIcon,
          documentName, documentPageCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
