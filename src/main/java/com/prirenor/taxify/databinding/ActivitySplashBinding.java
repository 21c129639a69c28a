/*
 * Gives typed access to the three views of the activity_splash layout, whose root is a
 * RelativeLayout. inflate creates the layout and hands its root to bind. bind finds each view in
 * order and returns an instance only if all three exist; otherwise it throws, naming the first one
 * missing.
 */
package com.prirenor.taxify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prirenor.taxify.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivitySplashBinding implements ViewBinding {
    public final ImageView byDjango;
    public final CircleImageView cloud;
    public final ProgressBar progressCircular;
    private final RelativeLayout rootView;

    private ActivitySplashBinding(RelativeLayout rootView, ImageView byDjango, CircleImageView cloud, ProgressBar progressCircular) {
        this.rootView = rootView;
        this.byDjango = byDjango;
        this.cloud = cloud;
        this.progressCircular = progressCircular;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach the root; it is added to parent by hand here, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySplashBinding bind(View rootView) {
        // Updated before each lookup so the failure message below names the view that was not
        // found, for example progress_circular when only the first two exist.
        int id = R.id.byDjango;
        ImageView byDjango = (ImageView) ViewBindings.findChildViewById(rootView, R.id.byDjango);
        if (byDjango != null) {
            id = R.id.cloud;
            CircleImageView cloud = (CircleImageView) ViewBindings.findChildViewById(rootView, R.id.cloud);
            if (cloud != null) {
                id = R.id.progress_circular;
                ProgressBar progressCircular = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress_circular);
                if (progressCircular != null) {
                    // The cast requires rootView to be a RelativeLayout.
                    return new ActivitySplashBinding((RelativeLayout) rootView, byDjango, cloud, progressCircular);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
