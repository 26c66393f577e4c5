/*
 * Binds the item_road_name layout, a lone TextView, for typed access. Callers inflate (optionally
 * into a parent) or bind an existing view, and the field roadNameText and getRoot both refer to
 * the one root view.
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

public final class ItemRoadNameBinding implements ViewBinding {
    @NonNull
    public final TextView roadNameText;

    private ItemRoadNameBinding(@NonNull TextView rootView) {
        this.roadNameText = rootView;
    }

    @NonNull
    public static ItemRoadNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRoadNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and then adds the view itself, so parent provides layout params even
        // when attachToParent is false; attaching with a null parent is not allowed.
        View root = inflater.inflate(R.layout.item_road_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemRoadNameBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Requires the root to be a TextView, or the cast throws ClassCastException.
        return new ItemRoadNameBinding((TextView)rootView);
    }

    @Override
    public TextView getRoot() {
        return roadNameText;
    }

}
