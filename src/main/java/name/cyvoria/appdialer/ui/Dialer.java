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

import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.SearchResultAdapter;
import name.cyvoria.appdialer.util.AnimationHelper;

/**
 * Card holding the keyboard and result pages. It forwards user actions to one
 * OnDialerActionsListener.
 */
public class Dialer extends CardView {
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

    /**
     * Must run after inflation and before setResults or clearResults, which use the adapter and
     * views found here.
     */
    public final void bindKeyboard(IKeyboard keyboard) {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (LinePageIndicator) findViewById(R.id.view_pager_indicator);
        adapter = new SearchResultAdapter(getContext());
        adapter.setOnIconSelectedListener(new Dialer$6(this));
        adapter.setOnRegisterContextMenuListener(new Dialer$7(this));
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);

        BaseKeyboardRenderer renderer = keyboard.getRenderer();
        renderer.setOnKeyClick(new Dialer$1(this));
        renderer.setOnKeyLongClick(new Dialer$2(this));
        renderer.setOnClearClick(new Dialer$3(this));
        renderer.setOnClearLongClick(new Dialer$4(this));
        // The renderer builds the keyboard inside this card, so the callbacks above must be set
        // first.
        renderer.render(getContext(), this);
    }

    public final void setActionsListener(OnDialerActionsListener listener) {
        actionsListener = listener;
    }

    public final void showProgress() {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused.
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
        if (messageView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.dialer_message_stub);
            View layout = stub.inflate();
            messageView = (TextView) layout.findViewById(R.id.message);
        }

        messageView.setText(R.string.str_message);
        // Set again on every call. It stays valid because the view is never replaced.
        messageView.setOnClickListener(new Dialer$5(this));
        AnimationHelper.createAnimator(true, messageView, 0, 300);
    }

    public final void hideMessage() {
        if (messageView != null) {
            AnimationHelper.createAnimator(false, messageView, 1, 400);
        }

    }

    public final void setResults(List results) {
        // Hands the adapter its own copy, so later changes to the caller's list don't reach it.
        adapter.setSeeds(new ArrayList(results));
        // Jumps back to the first page only when there is one.
        if (adapter.getCount() > 0) {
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
}
