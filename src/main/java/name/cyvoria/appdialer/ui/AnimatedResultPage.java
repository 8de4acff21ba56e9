/*
 * A row of result icons that slides each icon from its old place to its new one when the row's
 * contents change. A caller runs prepareAnimation before changing the children. That call records
 * each icon's start center and slot and adds a one-shot pre-draw listener. After layout the
 * listener records end positions, lets icons new to the row start where the nearest removed icon
 * was, and moves bitmap snapshots on the page overlay while the real icons stay hidden. Bounds are
 * keyed by the LaunchIcon in each child's tag, so an icon with the same seed is matched across the
 * change.
 */
package name.cyvoria.appdialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import name.cyvoria.appdialer.R;

public class AnimatedResultPage extends LinearLayout {

    /**
     * Shared by every page and replaced by each constructor. It stays null below JELLY_BEAN_MR2,
     * where no animation runs.
     */
    static TypeEvaluator boundsEvaluator = null;
    AnimatorSet animatorSet = null;
    HashMap<LaunchIcon, IconBounds> iconBounds = new HashMap<>();
    /**
     * True after an end capture finds fewer children than tracked icons, which means at least one
     * start icon is gone.
     */
    boolean iconsRemoved = false;
    private boolean animationEnabled;

    public AnimatedResultPage(Context context) {
        super(context);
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

    public final void prepareAnimation() {
        // Start positions are taken now, before the caller changes the children, so the listener
        // can compare them with the laid-out result.
        if (animationEnabled && isAnimationSupported()) {
            iconBounds.clear();
            captureIconBounds(Capture.START);
            ViewTreeObserver observer = getViewTreeObserver();
            // Adding a listener to a dead observer throws, so in that case the change shows
            // without animation.
            if (observer != null && observer.isAlive()) {
                observer.addOnPreDrawListener(new PreDrawListener(this));
            }
        }
    }

    public final void clearIcons() {
        removeAllViews();
        // Resets the removal flag so a stale value cannot start slot matching. The bounds map is
        // cleared by the next prepareAnimation.
        iconsRemoved = false;
    }

    private static boolean isAnimationSupported() {
        // API 18 is needed because the view overlay and RectEvaluator used by the animation start
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    void captureIconBounds(Capture capture) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View iconView = getChildAt(i).findViewById(R.id.icon);
            // Each child's tag must be its LaunchIcon. LaunchIcon equality goes by seed, so a
            // result found again reuses its entry and gets both sides filled.
            LaunchIcon icon = (LaunchIcon) getChildAt(i).getTag();
            IconBounds bounds = iconBounds.get(icon);
            if (bounds == null) {
                bounds = new IconBounds();
                iconBounds.put(icon, bounds);
            }

            if (capture == Capture.START) {
                bounds.absentAtStart = false;
                bounds.startCenterX = getIconCenter(iconView);
                bounds.startPosition = i;
            } else if (capture == Capture.END) {
                bounds.absentAtEnd = false;
                bounds.endCenterX = getIconCenter(iconView);
                bounds.endPosition = i;
            }
        }
        if (capture == Capture.END) {
            // The map now holds the start icons and the new ones, so it outgrows the children
            // only when some start icon is gone. Start A, B, C and end A, D, E give 5 > 3.
            iconsRemoved = childCount < iconBounds.size();
        }

    }

    private static int getIconCenter(View icon) {
        int[] location = new int[2];
        icon.getLocationInWindow(location);
        // Horizontal center in window coordinates: an icon at x 40 that is 48 wide gives 64.
        return location[0] + icon.getWidth() / 2;
    }

    // Lets each newly shown icon start from the place of the nearest removed one
    final void assignIconSlots() {
        // Slots are indexed by start position, which is below the start child count and so within
        // the map size. Start A, B, C with end A, D, E puts B in slot 1 and C in slot 2.
        IconBounds[] slots = new IconBounds[this.iconBounds.size()];

        for (LaunchIcon entry : iconBounds.keySet()) {
            IconBounds bounds = iconBounds.get(entry);
            if (bounds.absentAtEnd) {
                slots[bounds.startPosition] = bounds;
            }
        }

        for (LaunchIcon entry : iconBounds.keySet()) {
            IconBounds bounds = iconBounds.get(entry);
            // Takes the free slot whose start position is closest to this icon's end position. In
            // the example, D at position 1 takes B's slot with distance 0, and E is left with C's.
            if (bounds.absentAtStart) {
                int nearestIndex = -1;
                Integer minDiff = null;

                for (int i = 0; i < slots.length; ++i) {
                    IconBounds slot = slots[i];
                    if (slot != null) {
                        int diff = Math.abs(slot.startPosition - bounds.endPosition);
                        if (minDiff == null || minDiff > diff) {
                            nearestIndex = i;
                            minDiff = diff;
                        }
                    }
                }

                IconBounds nearestSlot = null;
                if (nearestIndex >= 0) {
                    nearestSlot = slots[nearestIndex];
                    // Clearing the slot keeps one removed icon from feeding two new ones. A new
                    // icon with no slot left stays absent at start and does not slide.
                    slots[nearestIndex] = null;
                }

                if (nearestSlot != null) {
                    bounds.startCenterX = nearestSlot.startCenterX;
                    bounds.absentAtStart = false;
                    bounds.startPosition = nearestSlot.startPosition;
                }
            }
        }

    }

    /**
     * Which icon positions a capture records: before the change or after it.
     */
    enum Capture {
        START,
        END
    }

    /**
     * Where one icon was before and after a change. Each absent flag stays true until that side is
     * captured.
     */
    static class IconBounds {
        boolean absentAtStart = true;
        boolean absentAtEnd = true;
        int startCenterX;
        int endCenterX;
        int startPosition;
        int endPosition;
    }

    static class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        final AnimatedResultPage page;

        PreDrawListener(AnimatedResultPage page) {
            this.page = page;
        }

        @Override
        public boolean onPreDraw() {
            // Removed first so this work runs for one draw only; the next prepareAnimation adds a
            // fresh listener.
            page.getViewTreeObserver().removeOnPreDrawListener(this);
            page.captureIconBounds(Capture.END);
            // Ending the previous run jumps it to its final state and fires its end listeners.
            // Those listeners drop the old snapshots and show their icons before new snapshots are
            // made.
            if (page.animatorSet != null) {
                page.animatorSet.end();
            }

            ArrayList<Animator> animators = new ArrayList<>();
            int count = page.getChildCount();
            if (page.iconsRemoved) {
                page.assignIconSlots();
            }

            for (int i = 0; i < count; ++i) {
                View containerView = page.getChildAt(i);
                final View iconView = containerView.findViewById(R.id.icon);
                LaunchIcon launchIcon = (LaunchIcon) containerView.getTag();
                IconBounds bounds = page.iconBounds.get(launchIcon);
                // Only icons known on both sides slide; the others just appear in place.
                if (!bounds.absentAtStart && !bounds.absentAtEnd) {
                    // Offset from the new center back to the old one. A start center of 100 and an
                    // end center of 160 give dx 60, so an icon now at left 130 starts its slide at
                    // left 70.
                    int dx = bounds.endCenterX - bounds.startCenterX;
                    int[] pageLocation = new int[2];
                    page.getLocationInWindow(pageLocation);
                    int[] iconLocation = new int[2];
                    iconView.getLocationInWindow(iconLocation);
                    int left = iconLocation[0] - pageLocation[0];
                    int top = iconLocation[1] - pageLocation[1];
                    // Snapshot of the icon at its current size; the overlay moves this snapshot
                    // instead of the view itself.
                    Bitmap iconBitmap = Bitmap.createBitmap(iconView.getWidth(), iconView.getHeight(), Bitmap.Config.ARGB_8888);
                    iconView.draw(new Canvas(iconBitmap));
                    final BitmapDrawable iconDrawable = new BitmapDrawable(page.getResources(), iconBitmap);
                    // The view keeps its space while the snapshot is drawn over it.
                    iconView.setVisibility(View.INVISIBLE);
                    page.getOverlay().add(iconDrawable);
                    Rect initialBounds = new Rect(left - dx, top, left - dx + iconView.getWidth(), top + iconView.getHeight());
                    Rect finalBounds = new Rect(left, top, left + iconView.getWidth(), top + iconView.getHeight());
                    ObjectAnimator boundsAnimator = ObjectAnimator.ofObject(iconDrawable, "bounds", AnimatedResultPage.boundsEvaluator, initialBounds, finalBounds);
                    // Opacity dips from full to 179 of 255, about 70 percent, in the middle of the
                    // slide and then returns to full.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(iconDrawable, "alpha", 255, 179, 255);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(boundsAnimator, alphaAnimator);
                    set.addListener(new IconSlideEndListener(page, iconDrawable, iconView));
                    animators.add(set);
                }
            }

            if (animators.size() != 0) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animators);
                // Set on the outer set, so every slide shares the 200 ms duration and the easing.
                set.setDuration(200L);
                set.setInterpolator(new DecelerateInterpolator());
                set.start();
                page.animatorSet = set;
            }

            return true;
        }
    }

    /**
     * When an icon's slide ends, removes its snapshot from the page overlay and shows the icon again.
     */
    static class IconSlideEndListener extends AnimatorListenerAdapter {
        final AnimatedResultPage page;
        final Drawable drawable;
        final View iconView;

        IconSlideEndListener(AnimatedResultPage page, Drawable drawable, View iconView) {
            this.page = page;
            this.drawable = drawable;
            this.iconView = iconView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            page.getOverlay().remove(drawable);
            iconView.setVisibility(View.VISIBLE);
        }
    }
}
