package name.cyvoria.appdialer.ui;

import android.animation.AnimatorSet;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Set;

import name.cyvoria.appdialer.R;

/**
 * Row of icons that slides surviving icons from their old to their new place when the results
 * change.
 */
public class AnimatedResultPage extends LinearLayout {

    static TypeEvaluator boundsEvaluator = null;
    AnimatorSet animatorSet = null;
    HashMap iconBounds = new HashMap();
    boolean iconsRemoved = false;
    private boolean animationEnabled;

    public AnimatedResultPage(Context context) {
        super(context);
        // The bounds animation uses RectEvaluator and the view overlay, which need API 18.
        if (isAnimationSupported()) {
            boundsEvaluator = new RectEvaluator();
        }
    }

    public AnimatedResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isAnimationSupported()) {
            boundsEvaluator = new RectEvaluator();
        }
    }

    public AnimatedResultPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isAnimationSupported()) {
            boundsEvaluator = new RectEvaluator();
        }
    }

    public final void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    /**
     * Call before the children change. It records start centers now and records end centers at the
     * next pre-draw.
     */
    public final void prepareAnimation() {
        if (animationEnabled && isAnimationSupported()) {
            // Start from an empty map, so each size count only covers the current change.
            iconBounds.clear();
            captureIconBounds(AnimatedResultPage$Capture.START);
            ViewTreeObserver v = getViewTreeObserver();
            if (v != null && v.isAlive()) {
                AnimatedResultPage$PreDrawListener listener =
                        new AnimatedResultPage$PreDrawListener(this);
                v.addOnPreDrawListener(listener);
            }
        }
    }

    public final void clearIcons() {
        removeAllViews();
        iconsRemoved = false;
    }

    /**
     * RectEvaluator and getOverlay both need API 18.
     */
    private static boolean isAnimationSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Entries are keyed by LaunchIcon, which is equal by seed, so the same result matches across
     * rebuilt views. Each pass clears only its own absent flag.
     */
    void captureIconBounds(AnimatedResultPage$Capture capture) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view1 = getChildAt(i).findViewById(R.id.icon);
            LaunchIcon icon = (LaunchIcon) getChildAt(i).getTag();
            AnimatedResultPage$IconBounds bounds = (AnimatedResultPage$IconBounds) iconBounds.get(icon);
            if (bounds == null) {
                bounds = new AnimatedResultPage$IconBounds();
                iconBounds.put(icon, bounds);
            }

            if (capture == AnimatedResultPage$Capture.START) {
                bounds.absentAtStart = false;
                bounds.startCenterX = getIconCenter(view1);
                bounds.startPosition = i;
            } else if (capture == AnimatedResultPage$Capture.END) {
                bounds.absentAtEnd = false;
                bounds.endCenterX = getIconCenter(view1);
                bounds.endPosition = i;
            }
        }
        if (capture == AnimatedResultPage$Capture.END) {
            // The map now holds the start icons and the new ones, so it outgrows the children
            // only when some start icon is gone. Start A, B, C and end A, D, E give 5 > 3.
            iconsRemoved = childCount < iconBounds.size();
        }

    }

    private static int getIconCenter(View icon) {
        int[] location = new int[2];
        icon.getLocationInWindow(location);
        // Window x of the icon's center, e.g. left 100 and width 48 give 124.
        return location[0] + icon.getWidth() / 2;
    }

    // Lets each newly shown icon start from the place of the nearest removed one
    final void assignIconSlots() {
        // Indexed by start position. The map holds at least every start icon, so each position
        // fits.
        AnimatedResultPage$IconBounds[] slots = new AnimatedResultPage$IconBounds[this.iconBounds.size()];

        for (LaunchIcon entry : (Set<LaunchIcon>) iconBounds.keySet()) {
            AnimatedResultPage$IconBounds bounds = (AnimatedResultPage$IconBounds) iconBounds.get(entry);
            if (bounds.absentAtEnd) {
                slots[bounds.startPosition] = bounds;
            }
        }

        for (LaunchIcon entry : (Set<LaunchIcon>) iconBounds.keySet()) {
            AnimatedResultPage$IconBounds bounds = (AnimatedResultPage$IconBounds) iconBounds.get(entry);
            if (bounds.absentAtStart) {
                // Picks the removed slot whose start position is closest to this icon's end
                // position. On a tie the lower index wins. Removed icons at 0 and 3 and a new one
                // at 2 give slot 3.
                int minDiff = -1;
                Integer minDiffValue = null;

                int i;
                for (i = 0; i < slots.length; ++i) {
                    AnimatedResultPage$IconBounds slot = slots[i];
                    if (slot != null) {
                        int diff = Math.abs(slot.startPosition - bounds.endPosition);
                        if (minDiffValue == null || minDiffValue > diff) {
                            minDiff = i;
                            minDiffValue = diff;
                        }
                    }
                }

                AnimatedResultPage$IconBounds slot1 = null;
                if (minDiff >= 0) {
                    slot1 = slots[minDiff];
                    // Each slot is handed out once.
                    slots[minDiff] = null;
                }

                if (slot1 != null) {
                    bounds.startCenterX = slot1.startCenterX;
                    bounds.absentAtStart = false;
                    bounds.startPosition = slot1.startPosition;
                }
            }
        }

    }
}
