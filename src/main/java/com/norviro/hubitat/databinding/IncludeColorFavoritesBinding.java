/*
 * Binds the color favorites panel: inflate builds include_color_favorites and bind finds fourteen
 * children under the LinearLayout root. Ten of them are favorite slots, and each is passed to
 * IncludeColorFavoriteBinding.bind so every slot exposes its own colorView and selectedImage. The
 * title is likewise wrapped by LayoutSettingTitleSmallBinding.bind, while the clear image and the
 * clear and custom cells stay plain views. All fields are set once from bind through the private
 * constructor, and a missing ID anywhere stops the build with a NullPointerException.
 */
package com.norviro.hubitat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norviro.hubitat.R;

public final class IncludeColorFavoritesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView favoriteClearImage;

  @NonNull
  public final LayoutSettingTitleSmallBinding favoriteTitle;

  /**
   * Slots are named 1 to 10, but fields, constructor parameters and lookups follow the names
   * sorted as text, so favoriteView10 comes right after favoriteView1. Code that treats the slots
   * as a sequence should go by the number in the name, not by declaration order.
   */
  @NonNull
  public final IncludeColorFavoriteBinding favoriteView1;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView10;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView2;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView3;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView4;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView5;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView6;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView7;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView8;

  @NonNull
  public final IncludeColorFavoriteBinding favoriteView9;

  /**
   * Held as plain RelativeLayout views with no nested binding, so this class exposes none of their
   * children.
   */
  @NonNull
  public final RelativeLayout favoriteViewClear;

  @NonNull
  public final RelativeLayout favoriteViewCustom;

  /**
   * Private. Arguments follow the text-sorted field order, with favoriteView10 passed right after
   * favoriteView1, so adding or reordering slots means keeping this list and the call in bind in
   * step.
   */
  private IncludeColorFavoritesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView favoriteClearImage,
      @NonNull LayoutSettingTitleSmallBinding favoriteTitle,
      @NonNull IncludeColorFavoriteBinding favoriteView1,
      @NonNull IncludeColorFavoriteBinding favoriteView10,
      @NonNull IncludeColorFavoriteBinding favoriteView2,
      @NonNull IncludeColorFavoriteBinding favoriteView3,
      @NonNull IncludeColorFavoriteBinding favoriteView4,
      @NonNull IncludeColorFavoriteBinding favoriteView5,
      @NonNull IncludeColorFavoriteBinding favoriteView6,
      @NonNull IncludeColorFavoriteBinding favoriteView7,
      @NonNull IncludeColorFavoriteBinding favoriteView8,
      @NonNull IncludeColorFavoriteBinding favoriteView9,
      @NonNull RelativeLayout favoriteViewClear, @NonNull RelativeLayout favoriteViewCustom) {
    this.rootView = rootView;
    this.favoriteClearImage = favoriteClearImage;
    this.favoriteTitle = favoriteTitle;
    this.favoriteView1 = favoriteView1;
    this.favoriteView10 = favoriteView10;
    this.favoriteView2 = favoriteView2;
    this.favoriteView3 = favoriteView3;
    this.favoriteView4 = favoriteView4;
    this.favoriteView5 = favoriteView5;
    this.favoriteView6 = favoriteView6;
    this.favoriteView7 = favoriteView7;
    this.favoriteView8 = favoriteView8;
    this.favoriteView9 = favoriteView9;
    this.favoriteViewClear = favoriteViewClear;
    this.favoriteViewCustom = favoriteViewCustom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeColorFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeColorFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind always gets this layout's root. addView then attaches it when
    // asked, which throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.include_color_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeColorFavoritesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its ID first, so a break reports the first absent child in this
    // sequence. For example, if favoriteView1 is found but favoriteView10 is not, the message
    // names favoriteView10, not favoriteView2.
    missingId: {
      id = R.id.favoriteClearImage;
      ImageView favoriteClearImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteClearImage == null) {
        break missingId;
      }

      id = R.id.favoriteTitle;
      View favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }
      // The title view is wrapped before the next lookup, so any exception from that nested bind
      // surfaces before the remaining slots are checked.
      LayoutSettingTitleSmallBinding binding_favoriteTitle = LayoutSettingTitleSmallBinding.bind(favoriteTitle);

      id = R.id.favoriteView1;
      View favoriteView1 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView1 == null) {
        break missingId;
      }
      // IncludeColorFavoriteBinding.bind casts the slot to RelativeLayout and looks up colorView
      // and selectedImage inside it. A slot missing either child therefore throws a
      // NullPointerException naming that inner ID rather than the slot's.
      IncludeColorFavoriteBinding binding_favoriteView1 = IncludeColorFavoriteBinding.bind(favoriteView1);

      id = R.id.favoriteView10;
      View favoriteView10 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView10 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView10 = IncludeColorFavoriteBinding.bind(favoriteView10);

      id = R.id.favoriteView2;
      View favoriteView2 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView2 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView2 = IncludeColorFavoriteBinding.bind(favoriteView2);

      id = R.id.favoriteView3;
      View favoriteView3 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView3 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView3 = IncludeColorFavoriteBinding.bind(favoriteView3);

      id = R.id.favoriteView4;
      View favoriteView4 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView4 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView4 = IncludeColorFavoriteBinding.bind(favoriteView4);

      id = R.id.favoriteView5;
      View favoriteView5 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView5 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView5 = IncludeColorFavoriteBinding.bind(favoriteView5);

      id = R.id.favoriteView6;
      View favoriteView6 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView6 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView6 = IncludeColorFavoriteBinding.bind(favoriteView6);

      id = R.id.favoriteView7;
      View favoriteView7 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView7 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView7 = IncludeColorFavoriteBinding.bind(favoriteView7);

      id = R.id.favoriteView8;
      View favoriteView8 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView8 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView8 = IncludeColorFavoriteBinding.bind(favoriteView8);

      id = R.id.favoriteView9;
      View favoriteView9 = ViewBindings.findChildViewById(rootView, id);
      if (favoriteView9 == null) {
        break missingId;
      }
      IncludeColorFavoriteBinding binding_favoriteView9 = IncludeColorFavoriteBinding.bind(favoriteView9);

      id = R.id.favoriteViewClear;
      // Looked up as RelativeLayout directly, so a view with this ID of another type throws
      // ClassCastException here.
      RelativeLayout favoriteViewClear = ViewBindings.findChildViewById(rootView, id);
      if (favoriteViewClear == null) {
        break missingId;
      }

      id = R.id.favoriteViewCustom;
      RelativeLayout favoriteViewCustom = ViewBindings.findChildViewById(rootView, id);
      if (favoriteViewCustom == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups and eleven nested binds have returned. The root
      // must be a LinearLayout or the cast throws.
      return new IncludeColorFavoritesBinding((LinearLayout) rootView, favoriteClearImage,
          binding_favoriteTitle, binding_favoriteView1, binding_favoriteView10, binding_favoriteView2,
          binding_favoriteView3, binding_favoriteView4, binding_favoriteView5, binding_favoriteView6,
          binding_favoriteView7, binding_favoriteView8, binding_favoriteView9, favoriteViewClear,
          favoriteViewCustom);
    }
    // getResourceName converts the failing ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
