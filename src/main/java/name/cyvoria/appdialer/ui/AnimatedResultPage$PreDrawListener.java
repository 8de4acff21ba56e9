package name.cyvoria.appdialer.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.ViewTreeObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import name.cyvoria.appdialer.R;

class AnimatedResultPage$PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final AnimatedResultPage page;

    AnimatedResultPage$PreDrawListener(AnimatedResultPage page) {
        this.page = page;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so the work runs on a single pre-draw only.
        page.getViewTreeObserver().removeOnPreDrawListener(this);
        page.captureIconBounds(AnimatedResultPage$Capture.END);
        if (page.animatorSet != null) {
            // Ending a running set jumps it to its final state before new overlays are added.
            page.animatorSet.end();
        }

        ArrayList animators = new ArrayList();
        int count = page.getChildCount();
        // New icons borrow a removed icon's start only when some were removed.
        if (page.iconsRemoved) {
            page.assignIconSlots();
        }

        for (int i = 0; i < count; ++i) {
            View containerView = page.getChildAt(i);
            final View iconView = containerView.findViewById(R.id.icon);
            LaunchIcon launchIcon = (LaunchIcon) containerView.getTag();
            AnimatedResultPage$IconBounds bounds = (AnimatedResultPage$IconBounds) page.iconBounds.get(launchIcon);
            // Icons with no start position (new and no slot left) simply appear without moving.
            if (!bounds.absentAtStart && !bounds.absentAtEnd) {
                int sx = bounds.startCenterX;
                // The drawable starts dx left of its laid-out place and slides there. Start 100
                // and end 160 give dx 60.
                int dx = bounds.endCenterX - sx;
                int[] offset = new int[2];
                page.getLocationInWindow(offset);
                int[] padding = new int[2];
                iconView.getLocationInWindow(padding);
                // Overlay bounds are relative to the page, so window coordinates are offset by the
                // page's own.
                int left = padding[0] - offset[0];
                int top = padding[1] - offset[1];
                Bitmap iconBitmap = Bitmap.createBitmap(iconView.getWidth(), iconView.getHeight(), Bitmap.Config.ARGB_8888);
                iconView.draw(new Canvas(iconBitmap));
                final BitmapDrawable iconDrawable = new BitmapDrawable(page.getResources(), iconBitmap);
                // 4 is INVISIBLE: the view keeps its space while the snapshot is drawn over it.
                iconView.setVisibility(4);
                page.getOverlay().add(iconDrawable);
                Rect initialBounds = new Rect(left - dx, top, left - dx + iconView.getWidth(), top + iconView.getHeight());
                Rect finalBounds = new Rect(left, top, left + iconView.getWidth(), top + iconView.getHeight());
                ObjectAnimator animator1 = ObjectAnimator.ofObject(iconDrawable, "bounds", AnimatedResultPage.boundsEvaluator, initialBounds, finalBounds);
                ObjectAnimator animator2 = ObjectAnimator.ofInt(iconDrawable, "alpha", 255, 179, 255);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator1, animator2);
                set.addListener(new AnimatedResultPage$1(page, iconDrawable, iconView));
                animators.add(set);
            }
        }

        if (animators.size() != 0) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(200L);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
            page.animatorSet = set;
        }

        // True lets this frame draw.
        return true;
    }
}
