/*
 * Binds the seven views of the alert_dialog_all layout (buttons, image views and text fields) to
 * typed fields under a LinearLayout root. The inflate overloads inflate the layout and delegate to
 * bind. bind searches for each view under the root in a fixed order and builds an instance only
 * when every one is present, so no public field is null. A missing view stops the search and
 * raises an exception naming it.
 */
package com.prirenor.taxify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prirenor.taxify.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AlertDialogAllBinding implements ViewBinding {
    public final Button btnCancel;
    public final Button btnSave;
    public final ImageView editCar;
    public final CircleImageView editImage;
    public final EditText editLastName;
    public final EditText editName;
    public final EditText editPrice;
    /**
     * The LinearLayout the views were found under, handed out by getRoot.
     */
    private final LinearLayout rootView;

    private AlertDialogAllBinding(LinearLayout rootView, Button btnCancel, Button btnSave, ImageView editCar, CircleImageView editImage, EditText editLastName, EditText editName, EditText editPrice) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnSave = btnSave;
        this.editCar = editCar;
        this.editImage = editImage;
        this.editLastName = editLastName;
        this.editName = editName;
        this.editPrice = editPrice;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static AlertDialogAllBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root is inflated without container layout parameters and is
        // not attached.
        return inflate(inflater, null, false);
    }

    public static AlertDialogAllBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand so that bind always receives the layout's own root rather than
        // the parent. With attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.alert_dialog_all, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlertDialogAllBinding bind(View rootView) {
        // Tracks the ID of the current lookup; if editImage is the first one missing, the
        // exception reports that ID.
        int id = R.id.btn_cancel;
        Button btnCancel = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
        if (btnCancel != null) {
            id = R.id.btn_save;
            Button btnSave = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_save);
            if (btnSave != null) {
                id = R.id.editCar;
                ImageView editCar = (ImageView) ViewBindings.findChildViewById(rootView, R.id.editCar);
                if (editCar != null) {
                    id = R.id.editImage;
                    CircleImageView editImage = (CircleImageView) ViewBindings.findChildViewById(rootView, R.id.editImage);
                    if (editImage != null) {
                        id = R.id.editLastName;
                        EditText editLastName = (EditText) ViewBindings.findChildViewById(rootView, R.id.editLastName);
                        if (editLastName != null) {
                            id = R.id.editName;
                            EditText editName = (EditText) ViewBindings.findChildViewById(rootView, R.id.editName);
                            if (editName != null) {
                                id = R.id.editPrice;
                                EditText editPrice = (EditText) ViewBindings.findChildViewById(rootView, R.id.editPrice);
                                if (editPrice != null) {
                                    // rootView is cast here, so it must be a LinearLayout.
                                    return new AlertDialogAllBinding((LinearLayout) rootView, btnCancel, btnSave, editCar, editImage, editLastName, editName, editPrice);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the first missing view is reported; the ones after it in the order are never looked
        // up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
