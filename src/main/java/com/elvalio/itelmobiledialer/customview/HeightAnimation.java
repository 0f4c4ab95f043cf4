/*
 * Animates a view's layout height in a straight line from its height at construction to a target
 * height, setting the height and requesting layout on every frame.
 */
package com.elvalio.itelmobiledialer.customview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public final class HeightAnimation extends Animation {
    View view;
    int heightDelta;
    int targetHeight;

    protected HeightAnimation (int targetHeight, ImageView view) {
        this.view = view;
        this.targetHeight = targetHeight;
        int startingHeight = view.getHeight();
        heightDelta = this.targetHeight - startingHeight;

    }

    @Override
    protected void applyTransformation (float interpolatedTime, Transformation t) {
        // Moves from the starting height at time 0 to the target at time 1; e.g. start 300 and
        // target 200 give a delta of -100, and the height is 250 at time 0.5.
        int newHeight = (int) (targetHeight - heightDelta * (1 - interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize (int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
