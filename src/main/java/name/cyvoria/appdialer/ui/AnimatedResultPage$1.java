package name.cyvoria.appdialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * When an icon's slide ends, removes its snapshot from the page overlay and shows the icon again.
 */
class AnimatedResultPage$1 extends AnimatorListenerAdapter {
    final AnimatedResultPage page;
    final Drawable drawable;
    final View iconView;

    AnimatedResultPage$1(AnimatedResultPage page, Drawable drawable, View iconView) {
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
