/*
 * Flips a container view so that its front child shows on one side and its back child on the
 * other. The Builder collects the container, the two child ids and an axis, and build resets the
 * container's rotation. flip then animates the container's rotation, and on each frame it swaps
 * which child is visible.
 */
package com.renveza.shherp.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns a card view around one axis, showing its back child while the back faces the viewer.
 * Direction 1 turns around the horizontal axis, any other around the vertical axis.
 */
public class FlipAnimator {
    private final View target;
    private final View front;
    private final View back;

    /**
     * The back child is turned 180 degrees in advance on the builder's axis, so that it reads the
     * right way round once the container has turned halfway.
     */
    private FlipAnimator(Builder builder) {
        target = builder.target;
        front = target.findViewById(builder.frontId);
        back = target.findViewById(builder.backId);
        target.setRotationX(0);
        target.setRotationY(0);
        if (builder.direction == 1) {
            back.setRotationX(180);
        } else {
            back.setRotationY(180);
        }
        front.setVisibility(View.VISIBLE);
        back.setVisibility(View.INVISIBLE);
    }

    /**
     * toDegrees is an absolute rotation rather than a step, so calling flip again with the same
     * value does not move the view.
     */
    public void flip(int direction, float toDegrees, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, direction == 1 ? "rotationX" : "rotationY", toDegrees);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The angle is folded into the range 0 to 360. For example, -200 becomes 200,
                // which lies between 90 and 270, so the back is shown; 450 becomes 90, which is
                // not above 90, so the front stays.
                float degrees = Math.abs((Float) animation.getAnimatedValue()) % 360;
                boolean backShown = degrees > 90 && degrees < 270;
                front.setVisibility(backShown ? View.INVISIBLE : View.VISIBLE);
                back.setVisibility(backShown ? View.VISIBLE : View.INVISIBLE);
            }
        });
        animator.start();
    }

    public static class Builder {
        private final View target;
        private int frontId;
        private int backId;
        private int direction;

        public Builder(View target) {
            this.target = target;
        }

        public Builder setFrontBackViews(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
            return this;
        }

        public Builder setFlipDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public FlipAnimator build() {
            return new FlipAnimator(this);
        }
    }
}
