package de.sollario.robot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import de.sollario.robot.interfaces.IOnAnimationToMenuAnimatorEndListener;

/**
 * The toolbar's navigation icon: animates between the menu icon and the back arrow. When an
 * animation back to the menu icon ends, the context is told if it listens for that.
 */
public class MenuArrowDrawable extends DrawerArrowDrawable {
    private final Context _context;
    private ValueAnimator _animator;

    public MenuArrowDrawable(Context context) {
        super(context);
        _context = context;
    }

    public void animateDrawable(final boolean toArrow) {
        if (_animator != null) {
            _animator.cancel();
        }
        _animator = ValueAnimator.ofFloat(getProgress(), toArrow ? 1f : 0f);
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        _animator.addListener(new AnimatorListenerAdapter() {
            private boolean _cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                _cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!toArrow && !_cancelled && _context instanceof IOnAnimationToMenuAnimatorEndListener) {
                    ((IOnAnimationToMenuAnimatorEndListener) _context).onAnimationToMenuAnimatorEnd();
                }
            }
        });
        _animator.start();
    }
}
