/*
 * Builds the tilt-and-fade animators used to show or hide a view, and sets a ripple's maximum
 * radius through reflection. createAnimator returns the set at once but posts a runnable on the
 * view that sets the duration and visibility and then starts it, so the caller holds the animator
 * before it runs.
 */
package name.cyvoria.appdialer.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Animations
 */
public class AnimationHelper {
    public static final int TYPE_IN = 0;
    public static final int TYPE_OUT = 1;

    /**
     * Looked up on the first call and reused on every later call.
     */
    private static Method maxRadiusMethod = null;

    /**
     * TYPE_IN tilts from -15° to 0° while fading in. TYPE_OUT tilts to 30° while fading from 0.75
     * to 0. Any other type returns null, and the posted runnable does nothing. With makeVisible
     * the view stays INVISIBLE, keeping its layout space, until the runnable runs.
     */
    public static Animator createAnimator(final boolean makeVisible, final View view, int type, final int duration) {
        if (makeVisible) {
            view.setVisibility(View.INVISIBLE);
        }
        AnimatorSet animator = null;
        switch (type) {
            case TYPE_IN:
                animator = new AnimatorSet();
                animator.playTogether(
                        ObjectAnimator.ofFloat(view, "rotationX", -15f, 0f),
                        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                );
                break;

            case TYPE_OUT:
                animator = new AnimatorSet();
                animator.playTogether(
                        ObjectAnimator.ofFloat(view, "rotationX", 0f, 30f),
                        ObjectAnimator.ofFloat(view, "alpha", 0.75f, 0f)
                );
                break;
        }

        final AnimatorSet target = animator;
        // Deferring to the view's message queue lets the caller attach listeners before start.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                target.setDuration(duration);
                if (makeVisible) {
                    view.setVisibility(View.VISIBLE);
                }
                target.start();
            }
        });
        return animator;
    }

    /**
     * Looks up setMaxRadius as a public method by name. Each failure is logged and reported to
     * Crashlytics, and the ripple is left unchanged.
     */
    public static void setMaxRippleRadius(RippleDrawable ripple, int radius) {
        try {
            if (maxRadiusMethod == null)
                maxRadiusMethod = RippleDrawable.class.getMethod("setMaxRadius", int.class);
            maxRadiusMethod.invoke(ripple, radius);
        } catch (NoSuchMethodException e) {
            Log.logError("Couldn't change max ripple radius", e);
            Crashlytics.logException(e);
        } catch (InvocationTargetException e) {
            Log.logError("Couldn't change max ripple radius", e);
            Crashlytics.logException(e);
        } catch (IllegalAccessException e) {
            Log.logError("Couldn't change max ripple radius", e);
            Crashlytics.logException(e);
        }
    }

    public static boolean isRippleSupported() {
        return Helper.isLollipopOrLater();
    }
}
