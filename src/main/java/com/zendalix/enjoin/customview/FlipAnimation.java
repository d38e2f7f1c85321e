/*
 * Animates a card flip between two layouts over 300 ms. initialize records the view's center and
 * creates the Camera, and applyTransformation then rotates around the Y axis, hiding the first
 * layout and showing the second once half the time has passed. initialize must run before
 * applyTransformation, because the camera field is null until then.
 */
package com.zendalix.enjoin.customview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public final class FlipAnimation extends Animation
{
    private View fromView;
    private View toView;
    private boolean reverse = true;
    private float centerX;
    private float centerY;
    private Camera camera;

    public FlipAnimation(final RelativeLayout fromView, final RelativeLayout toView) {
        this.fromView = fromView;
        this.toView = toView;
        this.setDuration(300L);
        this.setFillAfter(false);
        this.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    // rotates by 180 degrees around the Y axis, swapping the views halfway through
    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // The multiply and divide by pi cancel out, so degrees grows linearly from 0 to 180; at
        // interpolatedTime 0.25 it is 45.
        float degrees = (float)(interpolatedTime * 3.141592653589793 * 180.0 / 3.141592653589793);
        if (interpolatedTime >= 0.5f) {
            // Subtracting 180 makes the second view start edge-on at -90 and turn to 0, so it
            // faces forward rather than mirrored; at 0.75 the angle is 135 - 180 = -45.
            degrees -= 180.0f;
            this.fromView.setVisibility(View.GONE);
            this.toView.setVisibility(View.VISIBLE);
        }
        // reverse is set true and never changed in this class, so the angle is always negated.
        if (this.reverse) {
            degrees = -degrees;
        }
        final Matrix matrix = transformation.getMatrix();
        this.camera.save();
        // The depth grows with the absolute angle, up to 180 at the edge-on midpoint. The second
        // getMatrix overwrites the first and holds both the translate and the rotation.
        this.camera.translate(0.0f, 0.0f, Math.abs(degrees) * 2.0f);
        this.camera.getMatrix(matrix);
        this.camera.rotateY(degrees);
        this.camera.getMatrix(matrix);
        this.camera.restore();
        // Shifting by minus the center first and back afterwards makes the view pivot on its
        // middle, not on its top-left corner.
        matrix.preTranslate(-this.centerX, -this.centerY);
        matrix.postTranslate(this.centerX, this.centerY);
    }

    @Override
    public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division, so a width of 301 gives a center of 150.
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.camera = new Camera();
    }
}
