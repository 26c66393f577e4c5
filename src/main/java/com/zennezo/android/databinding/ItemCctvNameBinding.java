/*
 * Exposes the item_cctv_name layout, whose root is a single TextView, as a typed binding. Both
 * inflate overloads end in bind, which rejects null and casts the root, and getRoot returns that
 * same view.
 */
package com.zennezo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zennezo.android.R;

public final class ItemCctvNameBinding implements ViewBinding {
    @NonNull
    public final TextView cctvNameText;

    private ItemCctvNameBinding(@NonNull TextView rootView) {
        this.cctvNameText = rootView;
    }

    @NonNull
    public static ItemCctvNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCctvNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly, so parent only supplies layout params; when
        // attachToParent is true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.item_cctv_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCctvNameBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout root must be a TextView itself, otherwise this cast throws
        // ClassCastException.
        return new ItemCctvNameBinding((TextView)rootView);
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return cctvNameText;
    }
}
