/*
 * Typed view holder for the fax_list_activity layout: a floating action button, two fragment
 * containers and an included toolbar under a RelativeLayout root. inflate creates the tree
 * detached and hands it to bind, which finds each child by ID and throws, naming the first one
 * missing. The toolbar is wrapped in a ToolbarBinding as soon as it is found, before the last
 * container is searched.
 */
package com.thegrizzlylabs.geniusfax.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.thegrizzlylabs.geniusfax.R;

public final class FaxListActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * A container view for fragments; this holder only finds it and never adds a fragment to it.
   */
  @NonNull
  public final FragmentContainerView faxListFragment;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final FragmentContainerView userInfoFragment;

  private FaxListActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull FragmentContainerView faxListFragment,
      @NonNull ToolbarBinding toolbarLayout, @NonNull FragmentContainerView userInfoFragment) {
    this.rootView = rootView;
    this.fab = fab;
    this.faxListFragment = faxListFragment;
    this.toolbarLayout = toolbarLayout;
    this.userInfoFragment = userInfoFragment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaxListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaxListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; with attachToParent true, parent is required and the view is added
    // through addView.
    View root = inflater.inflate(R.layout.fax_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaxListActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fax_list_fragment;
      FragmentContainerView faxListFragment = ViewBindings.findChildViewById(rootView, id);
      if (faxListFragment == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Bound as soon as it is found and before user_info_fragment is checked, so anything thrown
      // inside the nested bind would come before a missing container is reported.
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      id = R.id.user_info_fragment;
      FragmentContainerView userInfoFragment = ViewBindings.findChildViewById(rootView, id);
      if (userInfoFragment == null) {
        break missingId;
      }

      // Casting requires the layout's root to be a RelativeLayout.
      return new FaxListActivityBinding((RelativeLayout) rootView, fab, faxListFragment,
          binding_toolbarLayout, userInfoFragment);
    }
    // id still holds the ID of the failed lookup here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
