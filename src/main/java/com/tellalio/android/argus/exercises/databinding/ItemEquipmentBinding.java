package com.tellalio.android.argus.exercises.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.exercises.R;

/**
 * Base type for the item_equipment layout, holding one bindable name. ItemEquipmentBindingImpl
 * supplies setName and the view update.
 */
public abstract class ItemEquipmentBinding extends ViewDataBinding {
  @Bindable
  protected String mName;

  /**
   * _localFieldCount is the number of observable fields the subclass watches.
   */
  protected ItemEquipmentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public String getName() {
    return mName;
  }

  public abstract void setName(String Name);

  /**
   * Inflate the layout in com.tellalio.android.argus.exercises.R.layout.item_equipment with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @return An instance of the generated binding class for the inflated layout
   */
  @NonNull
  public static ItemEquipmentBinding inflate(@NonNull LayoutInflater parent) {
    // Uses the default binding component; the overloads that take bindingComponent are deprecated.
    return inflate(parent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflate the layout in com.tellalio.android.argus.exercises.R.layout.item_equipment with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @return An instance of the generated binding class for the inflated layout
   */
  @Deprecated
  @NonNull
  public static ItemEquipmentBinding inflate(@NonNull LayoutInflater parent,
      @Nullable Object bindingComponent) {
    // No parent is given, so the view is not attached anywhere and the caller must add it to a
    // container.
    return (ItemEquipmentBinding)inflateInternal(parent, R.layout.item_equipment, null, false, bindingComponent);
  }

  /**
   * Inflate a new layout in com.tellalio.android.argus.exercises.R.layout.item_equipment with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @param root an optional parent of the inflated layout. If it is not null, the inflated layout
   * will be automatically added as the last child of root.
   * @param attachToRoot true to have the inflated root automatically added as the last child of
   * root. If root is null, this value will have no effect.
   * @return An instance of the generated binding class for the inflated layout
   */
  @NonNull
  public static ItemEquipmentBinding inflate(@NonNull LayoutInflater parent,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the overload below, using the default component. Nothing is attached when root is
    // null, whatever attachToRoot says.
    return inflate(parent, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflate a new layout in com.tellalio.android.argus.exercises.R.layout.item_equipment with the
   * provided {@code parent}
   *
   * @param parent the inflater used to inflate the layout
   * @param root an optional parent of the inflated layout. If it is not null, the inflated layout
   * will be automatically added as the last child of root.
   * @param attachToRoot true to have the inflated root automatically added as the last child of
   * root. If root is null, this value will have no effect.
   * @return An instance of the generated binding class for the inflated layout
   */
  @Deprecated
  @NonNull
  public static ItemEquipmentBinding inflate(@NonNull LayoutInflater parent, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ItemEquipmentBinding)inflateInternal(parent, R.layout.item_equipment, root, attachToRoot, bindingComponent);
  }

  /**
   * Binds the given root view into the corresponding layout binding
   *
   * @param view the root view whose descendant views will be bound, must have
   * com.tellalio.android.argus.exercises.R.layout.item_equipment set as its tag
   * @return an instance of the generated binding class
   */
  @Nullable
  public static ItemEquipmentBinding bind(@NonNull View view) {
    // The result may be null, so callers must check it before use.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds the given root view into the corresponding layout binding
   *
   * @param view the root view whose descendant views will be bound, must have
   * com.tellalio.android.argus.exercises.R.layout.item_equipment set as its tag
   * @return an instance of the generated binding class
   */
  @Deprecated
  @Nullable
  public static ItemEquipmentBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The view must carry the item_equipment layout tag for this cast to hold.
    return (ItemEquipmentBinding)bind(bindingComponent, view, R.layout.item_equipment);
  }
}
