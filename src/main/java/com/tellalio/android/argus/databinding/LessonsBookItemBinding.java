/*
 * Holds eleven final view references for the lessons-book item layout, each set once by the
 * constructor, together with static inflate and bind factories for lessons_book_item. No bindable
 * variables are declared, so this binding computes nothing for these views; callers set their
 * content directly through the public fields. The factories without a component use the default
 * from DataBindingUtil, and all of them resolve to ViewDataBinding.inflateInternal or bind.
 */
package com.tellalio.android.argus.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

@SuppressLint("RestrictedApi")
public abstract class LessonsBookItemBinding extends ViewDataBinding {
    /**
     * These fields are final and non-null, so they can be used without checks for the binding's
     * whole lifetime.
     */
    @NonNull
    public final ImageView completionIndicator;
    @NonNull
    public final CardView containerView;
    @NonNull
    public final ConstraintLayout containerViewChild;
    @NonNull
    public final ImageView gbCellDot1;
    @NonNull
    public final ImageView gbCellDot2;
    @NonNull
    public final LinearLayout itemDotView;
    @NonNull
    public final XMLTypefaceTextView itemTitle;
    @NonNull
    public final CenteredCustomFontView lockButton;
    /**
     * A circular progress view from an outside library, typed here so callers can set its progress
     * directly.
     */
    @NonNull
    public final CircularProgressBar progressBar;
    @NonNull
    public final LinearLayout progressLayout;
    @NonNull
    public final XMLTypefaceTextView progressText;

    /**
     * A subclass passes the views in this exact order. Swapping two of the same type, such as
     * gbCellDot1 and gbCellDot2, or itemTitle and progressText, still compiles but wires the wrong
     * view to each field.
     */
    protected LessonsBookItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView completionIndicator, CardView containerView, ConstraintLayout containerViewChild, ImageView gbCellDot1, ImageView gbCellDot2, LinearLayout itemDotView, XMLTypefaceTextView itemTitle, CenteredCustomFontView lockButton, CircularProgressBar progressBar, LinearLayout progressLayout, XMLTypefaceTextView progressText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.completionIndicator = completionIndicator;
        this.containerView = containerView;
        this.containerViewChild = containerViewChild;
        this.gbCellDot1 = gbCellDot1;
        this.gbCellDot2 = gbCellDot2;
        this.itemDotView = itemDotView;
        this.itemTitle = itemTitle;
        this.lockButton = lockButton;
        this.progressBar = progressBar;
        this.progressLayout = progressLayout;
        this.progressText = progressText;
    }

    @NonNull
    public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the view is added to root; with false, root only supplies layout
        // params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (LessonsBookItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lessons_book_item, root, attachToRoot, component);
    }
    @NonNull
    public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root view is neither attached nor given parent layout params.
        return (LessonsBookItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lessons_book_item, null, false, component);
    }
    @NonNull
    public static LessonsBookItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LessonsBookItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from lessons_book_item instead of inflating a new one.
        return (LessonsBookItemBinding) bind(component, view, R.layout.lessons_book_item);
    }
}
