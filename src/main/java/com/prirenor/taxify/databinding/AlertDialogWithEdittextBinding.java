/*
 * Wraps the alert_dialog_with_edittext layout, exposing its single EditText and its
 * ConstraintLayout root. inflate creates the layout and passes the root to bind, which returns an
 * instance when the EditText is found and throws otherwise.
 */
package com.prirenor.taxify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prirenor.taxify.R;

public final class AlertDialogWithEdittextBinding implements ViewBinding {
    public final EditText editText;
    private final ConstraintLayout rootView;

    private AlertDialogWithEdittextBinding(ConstraintLayout rootView, EditText editText) {
        this.rootView = rootView;
        this.editText = editText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static AlertDialogWithEdittextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AlertDialogWithEdittextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the root. When attachToParent is true, the root is added to
        // parent here, so parent must not be null.
        View root = inflater.inflate(R.layout.alert_dialog_with_edittext, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlertDialogWithEdittextBinding bind(View rootView) {
        EditText editText = (EditText) ViewBindings.findChildViewById(rootView, R.id.editText);
        if (editText != null) {
            return new AlertDialogWithEdittextBinding((ConstraintLayout) rootView, editText);
        }
        // With only one required view there is no ID tracking; the message always names editText.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.editText)));
    }
}
