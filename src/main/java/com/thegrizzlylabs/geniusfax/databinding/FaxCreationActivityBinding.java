/*
 * Typed view holder for the fax_creation_activity layout, exposing its input fields, buttons,
 * list, cover controls and an included toolbar. inflate builds the view tree without attaching it
 * and passes it to bind. bind finds each child by ID in a fixed order and constructs the holder
 * only once all thirteen lookups have succeeded. The toolbar is exposed as its own ToolbarBinding
 * rather than as a plain view. A missing view makes bind throw with the resource name of the first
 * ID not found.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.thegrizzlylabs.geniusfax.R;

public final class FaxCreationActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addDocumentButton;

  @NonNull
  public final TextView countryView;

  @NonNull
  public final TextView coverButton;

  @NonNull
  public final LinearLayout coverLayout;

  @NonNull
  public final SwitchMaterial coverSwitch;

  @NonNull
  public final RecyclerView documentList;

  @NonNull
  public final EditText faxTitleView;

  @NonNull
  public final EditText noteView;

  @NonNull
  public final TextView pageCountView;

  /**
   * Like every public view field, this is fixed at construction and never reassigned.
   */
  @NonNull
  public final ImageButton pickContact;

  @NonNull
  public final EditText recipientNameView;

  @NonNull
  public final AutoCompleteTextView recipientNumberView;

  /**
   * Nested holder for the toolbar include, built by ToolbarBinding.bind from the view found under
   * toolbar_layout.
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  /**
   * Private, so instances come only from bind, which passes a view here only after every lookup
   * has returned non-null.
   */
  private FaxCreationActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addDocumentButton, @NonNull TextView countryView,
      @NonNull TextView coverButton, @NonNull LinearLayout coverLayout,
      @NonNull SwitchMaterial coverSwitch, @NonNull RecyclerView documentList,
      @NonNull EditText faxTitleView, @NonNull EditText noteView, @NonNull TextView pageCountView,
      @NonNull ImageButton pickContact, @NonNull EditText recipientNameView,
      @NonNull AutoCompleteTextView recipientNumberView, @NonNull ToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.addDocumentButton = addDocumentButton;
    this.countryView = countryView;
    this.coverButton = coverButton;
    this.coverLayout = coverLayout;
    this.coverSwitch = coverSwitch;
    this.documentList = documentList;
    this.faxTitleView = faxTitleView;
    this.noteView = noteView;
    this.pageCountView = pageCountView;
    this.pickContact = pickContact;
    this.recipientNameView = recipientNameView;
    this.recipientNumberView = recipientNumberView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxCreationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters on the root are not resolved against a
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxCreationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is true the view is added to parent
    // afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fax_creation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxCreationActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so the exception after the block names exactly the view
    // that was missing.
    int id;
    missingId: {
      id = R.id.add_document_button;
      TextView addDocumentButton = ViewBindings.findChildViewById(rootView, id);
      if (addDocumentButton == null) {
        break missingId;
      }

      id = R.id.country_view;
      TextView countryView = ViewBindings.findChildViewById(rootView, id);
      if (countryView == null) {
        break missingId;
      }

      id = R.id.cover_button;
      TextView coverButton = ViewBindings.findChildViewById(rootView, id);
      if (coverButton == null) {
        break missingId;
      }

      id = R.id.cover_layout;
      LinearLayout coverLayout = ViewBindings.findChildViewById(rootView, id);
      if (coverLayout == null) {
        break missingId;
      }

      id = R.id.cover_switch;
      // findChildViewById is generic, so a view with this ID but of another class would throw
      // ClassCastException at this assignment rather than break.
      SwitchMaterial coverSwitch = ViewBindings.findChildViewById(rootView, id);
      if (coverSwitch == null) {
        break missingId;
      }

      id = R.id.document_list;
      RecyclerView documentList = ViewBindings.findChildViewById(rootView, id);
      if (documentList == null) {
        break missingId;
      }

      id = R.id.fax_title_view;
      EditText faxTitleView = ViewBindings.findChildViewById(rootView, id);
      if (faxTitleView == null) {
        break missingId;
      }

      id = R.id.note_view;
      EditText noteView = ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      id = R.id.page_count_view;
      TextView pageCountView = ViewBindings.findChildViewById(rootView, id);
      if (pageCountView == null) {
        break missingId;
      }

      id = R.id.pick_contact;
      ImageButton pickContact = ViewBindings.findChildViewById(rootView, id);
      if (pickContact == null) {
        break missingId;
      }

      id = R.id.recipient_name_view;
      EditText recipientNameView = ViewBindings.findChildViewById(rootView, id);
      if (recipientNameView == null) {
        break missingId;
      }

      id = R.id.recipient_number_view;
      // Declared as AutoCompleteTextView, so the layout must supply that class or a subclass under
      // this ID.
      AutoCompleteTextView recipientNumberView = ViewBindings.findChildViewById(rootView, id);
      if (recipientNumberView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Fetched as a plain View and then wrapped, because the toolbar is exposed as a nested
      // binding rather than as a widget.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      // The root cast requires the layout's top element to be a RelativeLayout.
      return new FaxCreationActivityBinding((RelativeLayout) rootView, addDocumentButton,
          countryView, coverButton, coverLayout, coverSwitch, documentList, faxTitleView, noteView,
          pageCountView, pickContact, recipientNameView, recipientNumberView,
          binding_toolbarLayout);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
