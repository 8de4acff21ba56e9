/*
 * Card that holds the paged search results and the keyboard, and turns key and icon events into
 * calls on one OnDialerActionsListener. bindKeyboard must run first. It creates the result
 * adapter, links the pager and its indicator, and hooks the keyboard renderer's callbacks before
 * it renders. The progress and message views come from view stubs that are inflated on first use
 * and then kept. Every keyboard and icon callback also records first-action analytics, and icon
 * picks record last-action analytics too.
 */
package name.cyvoria.appdialer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import kotlin.reflect.KFunction0;
import kotlin.reflect.KFunction1;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.SearchResultAdapter;
import name.cyvoria.appdialer.util.AnimationHelper;

public class Dialer extends CardView {
    /**
     * Every callback reads this without a null check, so it must be set before the user can press
     * a key or tap a result.
     */
    OnDialerActionsListener actionsListener;
    private SearchResultAdapter adapter;
    private ViewPager viewPager;
    private LinePageIndicator pageIndicator;
    private ProgressBar progressBar;
    private TextView messageView;

    public Dialer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Dialer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void bindKeyboard(IKeyboard keyboard) {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (LinePageIndicator) findViewById(R.id.view_pager_indicator);
        adapter = new SearchResultAdapter(getContext());
        adapter.setOnIconSelectedListener(new IconSelectedListener(this));
        adapter.setOnRegisterContextMenuListener(new ContextMenuRegistrar(this));
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);

        // The renderer gets all four callbacks before it renders into this card.
        BaseKeyboardRenderer renderer = keyboard.getRenderer();
        renderer.setOnKeyClick(new KeyClickListener(this));
        renderer.setOnKeyLongClick(new KeyLongClickListener(this));
        renderer.setOnClearClick(new ClearClickListener(this));
        renderer.setOnClearLongClick(new ClearLongClickListener(this));
        renderer.render(getContext(), this);
    }

    public final void setActionsListener(OnDialerActionsListener listener) {
        actionsListener = listener;
    }

    public final void showProgress() {
        // A ViewStub can inflate only once, so the inflated bar is kept and reused. hideProgress
        // does nothing until the bar exists.
        if (progressBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.dialer_progress);
            View layout = stub.inflate();
            progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        }

        progressBar.setVisibility(VISIBLE);
    }

    public final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }

    }

    public final void showMessage() {
        // Inflated once, like the progress bar. Later calls set the text and click listener again
        // and rerun the entry animation.
        if (messageView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.dialer_message_stub);
            View layout = stub.inflate();
            messageView = (TextView) layout.findViewById(R.id.message);
        }

        messageView.setText(R.string.str_message);
        messageView.setOnClickListener(new MessageClickListener(this));
        AnimationHelper.createAnimator(true, messageView, AnimationHelper.TYPE_IN, 300);
    }

    public final void hideMessage() {
        if (messageView != null) {
            // Does nothing if the message was never shown.
            AnimationHelper.createAnimator(false, messageView, AnimationHelper.TYPE_OUT, 400);
        }

    }

    public final void setResults(List results) {
        // Passes a copy, so later changes to the caller's list do not reach the adapter.
        adapter.setSeeds(new ArrayList(results));
        if (adapter.getCount() > 0) {
            // New results bring the pager back to the first page; an empty set leaves it where it
            // is.
            viewPager.setCurrentItem(0);
        }

        // The indicator is redrawn to match the new page count.
        pageIndicator.invalidate();
    }

    public final void clearResults() {
        adapter.clearResults();
        pageIndicator.invalidate();
    }

    /**
     * Lets go of the result adapter when the screen is destroyed; it has none before bindKeyboard.
     */
    public final void release() {
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Adapts the renderer's one-argument Kotlin callback and passes the key string on as the
     * changed query.
     */
    private static class KeyClickListener implements KFunction1 {
        KeyClickListener(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public Object invoke(Object arg) {
            String key = (String) arg;
            this.dialer.actionsListener.onQueryChanged(key);
            Analytics.trackFirstActionTimeout();
            return null;
        }

        final Dialer dialer;
    }

    /**
     * A long key press submits the key string as the query.
     */
    private static class KeyLongClickListener implements KFunction1 {
        KeyLongClickListener(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public Object invoke(Object arg) {
            String key = (String) arg;
            this.dialer.actionsListener.onQuerySubmitted(key);
            Analytics.trackFirstActionTimeout();
            return null;
        }

        final Dialer dialer;
    }

    /**
     * Zero-argument callbacks: a clear press clears the search, and a long clear press asks for
     * more.
     */
    private static class ClearClickListener implements KFunction0 {
        ClearClickListener(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public Object invoke() {
            this.dialer.actionsListener.onSearchCleared();
            Analytics.trackFirstActionTimeout();
            return null;
        }

        final Dialer dialer;
    }

    private static class ClearLongClickListener implements KFunction0 {
        ClearLongClickListener(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public Object invoke() {
            this.dialer.actionsListener.onMoreRequested();
            Analytics.trackFirstActionTimeout();
            return null;
        }

        final Dialer dialer;
    }

    private static class MessageClickListener implements View.OnClickListener {
        MessageClickListener(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public void onClick(View v) {
            this.dialer.actionsListener.onMessageClicked();
        }

        final Dialer dialer;
    }

    /**
     * A result tap counts as both the first and the last action for analytics.
     */
    private static class IconSelectedListener implements SearchResultAdapter.OnIconSelectedListener {
        IconSelectedListener(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public final void onIconSelected(LaunchIcon icon) {
            this.dialer.actionsListener.onIconSelected(icon);
            Analytics.trackFirstActionTimeout();
            Analytics.trackLastActionTimeout();
        }

        final Dialer dialer;
    }

    /**
     * Lets the host register each result view for its context menu.
     */
    private static class ContextMenuRegistrar implements SearchResultAdapter.OnRegisterContextMenuListener {
        ContextMenuRegistrar(Dialer dialer) {
            this.dialer = dialer;
        }

        @Override
        public final void onRegisterContextMenu(View view) {
            this.dialer.actionsListener.onRegisterForContextMenu(view);
        }

        final Dialer dialer;
    }
}
