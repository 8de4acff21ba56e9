/*
 * Shows search results in a view pager, three per page. setSeeds passes the list through
 * SearchResultRearranger and stores the result. notifyDataSetChanged then rebinds every page,
 * reusing page views and their child views across refreshes. Each bound view is recorded in
 * viewsBySeed, so icons that IconManager loads later can be put straight into the matching view.
 * Taps reach OnIconSelectedListener through the LaunchIcon stored as each view's tag.
 */
package name.cyvoria.appdialer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.RippleDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.AnimatedResultPage;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.FontManager;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.SearchResultRearranger;
import name.cyvoria.appdialer.util.AnimationHelper;
import name.cyvoria.appdialer.util.Helper;

public class SearchResultAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private final IconManager iconManager;
    private final SearchResultRearranger rearranger;
    private final int iconSpacing;
    private final int iconSize;
    /**
     * Rearranged result list of LaunchIcon entries, three per page; an entry may be null.
     */
    List seeds;
    /**
     * Maps each shown LaunchIcon to its item view. It is rebuilt on every refresh, and
     * iconLoadListener uses it to update a bound view.
     */
    Map viewsBySeed;
    /**
     * Pages stay here across refreshes and are never removed, so a page index always maps to the
     * same view.
     */
    private List pages = new ArrayList();
    private final FontManager fontManager;
    private final int themeColor;
    private final boolean enabled;
    private OnRegisterContextMenuListener contextMenuListener;
    OnIconSelectedListener iconSelectedListener;

    /**
     * Registers iconLoadListener with the shared IconManager; release must be called to remove it.
     * The theme colour is resolved once here and later used to highlight matched label text.
     */
    public SearchResultAdapter(Context context) {
        this.seeds = new ArrayList();
        this.viewsBySeed = new HashMap();
        this.context = context;
        this.fontManager = FontManager.getInstance();
        this.inflater = LayoutInflater.from(this.context);
        this.enabled = true;
        iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.icon_size);
        rearranger = new SearchResultRearranger();
        iconManager = AppDialerApp.getEngine().getIconManager();
        iconManager.addIconLoadListener(iconLoadListener);
        iconSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.icon_spacing);
        TypedValue tv = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.themeColor, tv, true);
        themeColor = tv.data;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Each refresh rebinds from scratch. The map is cleared first so that icon loads do not
        // update views that no longer show their seed.
        viewsBySeed.clear();
        int pageCount = getCount();
        for (int pageIdx = 0; pageIdx < pageCount; pageIdx++) {
            AnimatedResultPage page = getOrCreatePage(pageIdx);
            // Only the first page animates its icons.
            page.setAnimationEnabled(pageIdx == 0);
            page.prepareAnimation();
            int viewIdx = 0;
            // Page p holds seeds 3p to 3p+2. Example: with 7 seeds there are 3 pages, and page 2
            // covers index 6 only, so one view is bound there.
            for (int seedIdx = pageIdx * 3; seedIdx < (pageIdx * 3) + 3 && seedIdx < seeds.size(); seedIdx++) {
                LaunchIcon launchIcon = (LaunchIcon) seeds.get(seedIdx);
                View itemView = page.getChildAt(viewIdx);
                // Existing child views are reused. A new view is inflated, sized and styled only
                // when the page has fewer children than this slot.
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.app_view, page, false);
                    ViewGroup.LayoutParams params = ((ImageView) itemView.findViewById(R.id.app_view_icon))
                            .getLayoutParams();
                    params.width = params.height = iconSize;
                    TextView label = (TextView) itemView.findViewById(R.id.app_view_label);
                    TextView description = (TextView) itemView.findViewById(R.id.app_view_descr);
                    label.setTypeface(fontManager.getTextTypeface());
                    description.setTypeface(fontManager.getTextTypeface());

                    if (AnimationHelper.isRippleSupported()) {
                        RippleDrawable ripple = (RippleDrawable) itemView.getBackground();
                        AnimationHelper.setMaxRippleRadius(ripple, iconSpacing);
                    }

                    page.addView(itemView, viewIdx);
                }
                ImageView icon = (ImageView) itemView.findViewById(R.id.app_view_icon);
                TextView label = (TextView) itemView.findViewById(R.id.app_view_label);
                TextView description = (TextView) itemView.findViewById(R.id.app_view_descr);
                if (launchIcon != null) {
                    if (launchIcon instanceof AppIcon) {
                        // The app bitmap is fetched once and kept on the LaunchIcon; later
                        // refreshes reuse it and iconLoadListener may replace it.
                        if (launchIcon.icon == null) {
                            App app = (App) ((AppIcon) launchIcon).seed;
                            launchIcon.icon = iconManager.getIcon(app);
                        }
                        icon.setImageBitmap(launchIcon.icon);
                        description.setVisibility(View.GONE);
                        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else if (launchIcon instanceof ContactIcon) {
                        ContactIcon contactIcon = (ContactIcon) launchIcon;
                        Contact contact = (Contact) contactIcon.seed;
                        iconManager.displayContactIcon(contact, icon);
                        // The chosen number is shown only when the contact has more than one, so
                        // the row tells which number the action will use.
                        if (contact.getPhoneNumbersCopy().size() > 1) {
                            String phoneNumber = contactIcon.getPhoneNumber();
                            description.setVisibility(View.VISIBLE);
                            description.setText(phoneNumber);
                        } else {
                            description.setVisibility(View.GONE);
                        }
                        // The action icon sits left of the label. App rows clear it because child
                        // views are reused across result types.
                        int actionIcon = ContactIcon.getActionIconRes(contactIcon.getAction());
                        label.setCompoundDrawablesWithIntrinsicBounds(actionIcon, 0, 0, 0);
                    }
                    label.setText(Helper.applyHighlight(launchIcon.getLabel(), launchIcon.rank, launchIcon.pinnedCount, themeColor));
                }

                // A null icon still gets a view, tagged null, so clicks on it are ignored.
                itemView.setTag(launchIcon);
                itemView.setOnClickListener(clickListener);
                // Called for every bound view, so the listener must be set before any result is
                // shown.
                contextMenuListener.onRegisterContextMenu(itemView);
                viewsBySeed.put(launchIcon, itemView);
                viewIdx++;
            }

            // Removes trailing children left from a fuller earlier result. Example: the page had 3
            // children and now binds 1, so two are removed from the end.
            while (viewIdx < page.getChildCount()) {
                page.removeViewAt(page.getChildCount() - 1);
            }
        }
        // With no results there are no pages to bind, so page 0 is emptied directly to clear the
        // previous results.
        if (pageCount == 0) {
            getOrCreatePage(0).clearIcons();
        }
        // Called last so the pager queries getItemPosition only after every page has been rebound.
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The page itself is both the attached view and the item key, which is what
        // isViewFromObject compares.
        AnimatedResultPage page = getOrCreatePage(position);
        container.addView(page);

        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public final int getCount() {
        if (seeds == null) {
            return 0;
        }
        // Ceiling of seeds.size() / 3: 7 seeds give 2 full pages plus 1 partial page, so 3.
        int count = seeds.size() / 3;
        if (seeds.size() % 3 != 0) {
            count += 1;
        }
        return count;
    }

    @Override
    public final int getItemPosition(Object object) {
        AnimatedResultPage page = ((AnimatedResultPage) object);
        int index = pages.indexOf(page);
        // Page 0 and pages past the current count report POSITION_NONE, so the pager
        // re-instantiates them.
        return index > 0 && index < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public final void setSeeds(List list) {
        // Stores the rearranger's result, not the list passed in.
        seeds = rearranger.rearrange(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and resets the rearranger, so the next setSeeds starts without its
     * earlier state.
     */
    public final void clearResults() {
        if (seeds != null) {
            seeds.clear();
        }
        rearranger.reset();
        notifyDataSetChanged();
    }

    /**
     * position must not exceed pages.size() because of pages.add(position, ...). This holds when
     * pages are first requested in ascending order from 0, as notifyDataSetChanged does. New pages
     * are inflated without a parent; instantiateItem attaches them.
     */
    private AnimatedResultPage getOrCreatePage(int position) {
        AnimatedResultPage page;
        if (position < pages.size()) {
            page = (AnimatedResultPage) pages.get(position);
        } else {
            page = null;
        }
        if (page == null) {
            page = (AnimatedResultPage) inflater.inflate(R.layout.result_page, null);
            pages.add(position, page);
        }
        return page;
    }

    private IconManager.OnIconLoadListener iconLoadListener = new IconManager.OnIconLoadListener() {
        @Override
        public void onIconLoaded(Seed seed, Bitmap bitmap) {
            // Stores the bitmap on each LaunchIcon of the loaded seed. It stops at the first one
            // whose view is bound, after setting that view's image.
            for (Iterator it = seeds.iterator(); it.hasNext(); ) {
                LaunchIcon launchIcon = (LaunchIcon) it.next();
                if (!launchIcon.seed.equals(seed)) continue;
                launchIcon.icon = bitmap;
                View view = (View) viewsBySeed.get(launchIcon);
                if (view != null) {
                    ((ImageView) view.findViewById(R.id.app_view_icon)).setImageBitmap(bitmap);
                    break;
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing listener or a null tag makes the click a no-op.
            if (iconSelectedListener != null && v.getTag() != null) {
                LaunchIcon icon = (LaunchIcon) v.getTag();
                iconSelectedListener.onIconSelected(icon);
            }
        }
    };

    public final void setOnIconSelectedListener(OnIconSelectedListener l) {
        iconSelectedListener = l;
    }

    public final void setOnRegisterContextMenuListener(OnRegisterContextMenuListener l) {
        contextMenuListener = l;
    }

    /**
     * Stops listening to the app-wide icon manager, which would otherwise keep this adapter alive.
     */
    public final void release() {
        iconManager.removeIconLoadListener(iconLoadListener);
    }

    /**
     * Told when a result icon is tapped.
     */
    public interface OnIconSelectedListener {
        void onIconSelected(LaunchIcon icon);
    }

    /**
     * Handed each result view so the host can register it for a context menu.
     */
    public interface OnRegisterContextMenuListener {
        void onRegisterContextMenu(View view);
    }
}
