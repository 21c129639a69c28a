/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without looking each one up. Callers either use an inflate overload, which ends in bind, or pass
 * an existing root view straight to bind. bind looks up each required child in a fixed order and
 * builds an instance only once all of them are found, so no public view field of an instance is
 * null. If any view is absent, bind throws instead.
 */
package com.prirenor.taxify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prirenor.taxify.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityMainBinding implements ViewBinding {
    public final ImageView carImage;
    public final ConstraintLayout container;
    public final TextView copyright;
    public final NestedScrollView nsContent;
    public final CircleImageView profileImage;
    public final Switch swDisponibilidad;
    public final TextView tvLastname;
    public final TextView tvName;
    public final TextView tvPhone;
    public final TextView tvPrice;
    public final TextView tvStatus;
    /**
     * The layout root, returned by getRoot. bind passes this same object as container, so both
     * fields refer to one view.
     */
    private final ConstraintLayout rootView;

    /**
     * Private, so bind is the only way to create an instance, and bind only does so after every
     * lookup has succeeded.
     */
    private ActivityMainBinding(ConstraintLayout rootView, ImageView carImage, ConstraintLayout container, TextView copyright, NestedScrollView nsContent, CircleImageView profileImage, Switch swDisponibilidad, TextView tvLastname, TextView tvName, TextView tvPhone, TextView tvPrice, TextView tvStatus) {
        this.rootView = rootView;
        this.carImage = carImage;
        this.container = container;
        this.copyright = copyright;
        this.nsContent = nsContent;
        this.profileImage = profileImage;
        this.swDisponibilidad = swDisponibilidad;
        this.tvLastname = tvLastname;
        this.tvName = tvName;
        this.tvPhone = tvPhone;
        this.tvPrice = tvPrice;
        this.tvStatus = tvStatus;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root gets no layout parameters from a container and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout parameters can be made. Attaching is done
        // by hand so that inflate returns the layout's own root for bind. With attachToParent
        // true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the root of an inflated activity_main, since it is cast to ConstraintLayout
     * below.
     */
    public static ActivityMainBinding bind(View rootView) {
        int id = R.id.carImage;
        ImageView carImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.carImage);
        if (carImage != null) {
            // The root itself serves as container. It is taken by cast, not searched for, because
            // the lookups search the views under rootView.
            ConstraintLayout container = (ConstraintLayout) rootView;
            id = R.id.copyright;
            TextView copyright = (TextView) ViewBindings.findChildViewById(rootView, R.id.copyright);
            if (copyright != null) {
                id = R.id.nsContent;
                NestedScrollView nsContent = (NestedScrollView) ViewBindings.findChildViewById(rootView, R.id.nsContent);
                if (nsContent != null) {
                    id = R.id.profile_image;
                    CircleImageView profileImage = (CircleImageView) ViewBindings.findChildViewById(rootView, R.id.profile_image);
                    if (profileImage != null) {
                        id = R.id.swDisponibilidad;
                        Switch swDisponibilidad = (Switch) ViewBindings.findChildViewById(rootView, R.id.swDisponibilidad);
                        if (swDisponibilidad != null) {
                            id = R.id.tvLastname;
                            TextView tvLastname = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvLastname);
                            if (tvLastname != null) {
                                id = R.id.tvName;
                                TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvName);
                                if (tvName != null) {
                                    id = R.id.tvPhone;
                                    TextView tvPhone = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvPhone);
                                    if (tvPhone != null) {
                                        id = R.id.tvPrice;
                                        TextView tvPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvPrice);
                                        if (tvPrice != null) {
                                            id = R.id.tvStatus;
                                            TextView tvStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvStatus);
                                            if (tvStatus != null) {
                                                // The one cast root is passed twice, filling both
                                                // rootView and container.
                                                return new ActivityMainBinding(container, carImage, container, copyright, nsContent, profileImage, swDisponibilidad, tvLastname, tvName, tvPhone, tvPrice, tvStatus);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first missing view in lookup order; the views after it are never checked.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
