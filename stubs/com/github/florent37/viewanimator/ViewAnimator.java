// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator), written for this app.
// Only the shake animation is supported.
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewAnimator {

    private final View view;
    private boolean shake;
    private Interpolator interpolator;
    private long duration = 300;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator shake() {
        shake = true;
        return this;
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Moves the view left and right with shrinking swings over the whole duration and leaves it
     * where it started. Does nothing if shake() was not called.
     */
    public void start() {
        if (!shake) {
            return;
        }
        float x = view.getTranslationX();
        float d = view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                x, x + 20 * d, x - 20 * d, x + 14 * d, x - 14 * d, x + 7 * d, x - 7 * d, x);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.start();
    }
}
