/*
 * Binds the login screen layout to typed references. inflate builds the view tree from
 * R.layout.fragment_login and hands its root to bind. bind looks up five child views by ID and
 * wraps each one in its own nested binding. The resulting object holds the RelativeLayout root
 * plus those nested bindings, all set once in the private constructor, so bind is the only way to
 * build one. If any required child is absent, bind throws instead of returning a partial binding.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LayoutPrimaryButtonBinding discoverButton;

  @NonNull
  public final LayoutGrayButtonSmallBinding loginHelpButton;

  @NonNull
  public final IncludeLogoBinding logoLayout;

  @NonNull
  public final LayoutManualEntryBinding manualEntryInclude;

  @NonNull
  public final LayoutGrayButtonSmallBinding restoreButton;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private FragmentLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutPrimaryButtonBinding discoverButton,
      @NonNull LayoutGrayButtonSmallBinding loginHelpButton,
      @NonNull IncludeLogoBinding logoLayout, @NonNull LayoutManualEntryBinding manualEntryInclude,
      @NonNull LayoutGrayButtonSmallBinding restoreButton) {
    this.rootView = rootView;
    this.discoverButton = discoverButton;
    this.loginHelpButton = loginHelpButton;
    this.logoLayout = logoLayout;
    this.manualEntryInclude = manualEntryInclude;
    this.restoreButton = restoreButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching happens below with addView, so bind
    // sees the same root either way. When attachToParent is true, parent must be non-null because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID before searching, so a break leaves id holding the first missing
    // view's ID. For example, with discoverButton present but loginHelpButton absent, the message
    // names loginHelpButton.
    missingId: {
      id = R.id.discoverButton;
      View discoverButton = ViewBindings.findChildViewById(rootView, id);
      if (discoverButton == null) {
        break missingId;
      }
      LayoutPrimaryButtonBinding binding_discoverButton = LayoutPrimaryButtonBinding.bind(discoverButton);

      id = R.id.loginHelpButton;
      View loginHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (loginHelpButton == null) {
        break missingId;
      }
      LayoutGrayButtonSmallBinding binding_loginHelpButton = LayoutGrayButtonSmallBinding.bind(loginHelpButton);

      id = R.id.logoLayout;
      View logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }
      IncludeLogoBinding binding_logoLayout = IncludeLogoBinding.bind(logoLayout);

      id = R.id.manualEntryInclude;
      View manualEntryInclude = ViewBindings.findChildViewById(rootView, id);
      if (manualEntryInclude == null) {
        break missingId;
      }
      LayoutManualEntryBinding binding_manualEntryInclude = LayoutManualEntryBinding.bind(manualEntryInclude);

      id = R.id.restoreButton;
      View restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }
      LayoutGrayButtonSmallBinding binding_restoreButton = LayoutGrayButtonSmallBinding.bind(restoreButton);

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new FragmentLoginBinding((RelativeLayout) rootView, binding_discoverButton,
          binding_loginHelpButton, binding_logoLayout, binding_manualEntryInclude,
          binding_restoreButton);
    }
    // getResourceName turns the int ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
