/*
 * Main dialer screen. It shows launch icons, recent ones while no query is typed and search
 * results otherwise, and turns icon taps and context-menu choices into launches through
 * LaunchManager. Startup is split into posted runnables: StartupRunnable first, then engine wiring
 * after 50 ms, then a progress indicator and a banner after one second. Engine callbacks fill in
 * the recent icons once the engine is running. Non-pro users see a pro badge on menu items other
 * than call items, get the unlock dialog when they choose one, and find an extra unlock icon in
 * the results.
 */
package name.cyvoria.appdialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import name.cyvoria.appdialer.dialog.UnlockProDialogFragment;
import name.cyvoria.appdialer.iab.IabService;
import name.cyvoria.appdialer.iab.ProHelper;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.launch.LaunchManager;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.search.SearchManager;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.settings.SettingsActivity;
import name.cyvoria.appdialer.settings.SettingsFragment;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.Dialer;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.LaunchIconHelper;
import name.cyvoria.appdialer.ui.OnDialerActionsListener;
import name.cyvoria.appdialer.ui.ThemeHelper;
import name.cyvoria.appdialer.util.BannerManager;
import name.cyvoria.appdialer.util.BitmapUtils;
import name.cyvoria.appdialer.util.Counter;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.IconPackHelper;
import name.cyvoria.appdialer.util.Log;

public class AppDialer extends Activity implements UnlockProDialogFragment.OnUnlockProDialogListener, OnDialerActionsListener {

    /**
     * engine and the three managers stay null until the 50 ms runnable in onCreate assigns them;
     * the listener methods that use them need that runnable to have run first.
     */
    Engine engine;
    Dialer dialer;
    ViewGroup dialerContainer;
    SearchManager searchManager;
    StatsManager statsManager;
    LaunchManager launchManager;
    /**
     * Icon whose context menu is open: set in onCreateContextMenu and read in onMenuItemSelected.
     */
    private LaunchIcon selectedIcon;

    /**
     * Records whether the empty-results message is visible, so show and hide are called only when
     * the state changes.
     */
    private boolean emptyResultsShown = false;
    /**
     * Holds every submitted query concatenated, for the check in onQuerySubmitted.
     */
    private String typedDigits = "";
    /**
     * Set by launchAction for INFO and DELETE. onResume clears it, and onStop schedules a relaunch
     * only if it is still set.
     */
    private boolean relaunchPending = false;

    Engine.OnActionListener actionListener = new Engine.OnActionListener() {
        // A restart refreshes the icons only while the query is empty, so search results on screen
        // are not replaced; the first start always refreshes.
        @Override
        public final void onEngineRestarted() {
            if (searchRequest.isEmpty()) {
                AppDialer.this.refreshLaunchIcons();
            }
        }

        @Override
        public final void onEngineStarted() {
            AppDialer.this.refreshLaunchIcons();
        }
    };
    /**
     * Query state used by search and by createReferrer; resetSearchIfReady clears it.
     */
    final SearchManager.SearchRequest searchRequest = new SearchManager.SearchRequest();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The start timer is stopped at the end of the 50 ms runnable. Analytics reports the two
        // timeout timers through trackFirstActionTimeout and trackLastActionTimeout.
        DelayMeasurer.start("start");
        DelayMeasurer.start("firstActionTimeout");
        DelayMeasurer.start("lastActionTimeout");
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.anim_enter_from_right, 0);
        setContentView(R.layout.activity_app_dialer);
        dialer = (Dialer) findViewById(R.id.dialer);
        Handler handler = new Handler();

        // Posted work runs after onCreate returns, so the first frame is not held up; this
        // runnable is queued with no delay.
        handler.post(new StartupRunnable(this));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connects the UI to the engine shared across the app. If the engine is already
                // running, the recent icons are shown now; otherwise onEngineStarted shows them
                // later.
                Counter.incrementCount(AppDialer.this, "key-start-count");
                dialerContainer = (ViewGroup) findViewById(R.id.dialer_container);
                engine = AppDialerApp.getEngine();
                engine.addActionListener(actionListener);
                searchManager = engine.getSearchManager();
                statsManager = engine.getStatsManager();
                launchManager = engine.getLaunchManager();

                dialer.bindKeyboard(engine.getKeyboard());
                dialer.setActionsListener(AppDialer.this);
                if (engine.isRunning()) {
                    refreshLaunchIcons();
                }
                dialerContainer.setOnClickListener(new DialerClickListener(AppDialer.this));
                DelayMeasurer.stop("start");
            }
        }, 50);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the engine is still not running after one second, a progress indicator
                // appears; refreshLaunchIcons hides it.
                if (!engine.isRunning()) {
                    dialer.showProgress();
                }
                new BannerManager(AppDialer.this).show();

            }
        }, 1000);
    }

    private void showUnlockProDialog() {
        Log.debug("Show unlock pro dialog");
        UnlockProDialogFragment dialog = new UnlockProDialogFragment();
        dialog.show(getFragmentManager(), "unlock-pro-dialog");
    }

    /**
     * Builds the idle view. It hides the progress indicator, clears any search, creates icons from
     * the recent seeds with 6 as the count, applies last-used data, adds the unlock icon for
     * non-pro users and shows the result.
     */
    final void refreshLaunchIcons() {
        dialer.hideProgress();
        resetSearchIfReady();
        List<LaunchIcon> launchIconList = LaunchIconHelper.createIcons(statsManager.getRecentSeeds(), 6);
        LaunchManager.applyLastUsed(statsManager, launchIconList);
        addUnlockProIcon(launchIconList);
        dialer.setResults(launchIconList);
        Log.debug("Set last used apps");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();

        // Each icon view carries its LaunchIcon as its view tag.
        selectedIcon = (LaunchIcon) v.getTag();
        String title = selectedIcon.getLabel();
        if (selectedIcon instanceof AppIcon) {
            AppIcon appIcon = (AppIcon) selectedIcon;
            App app = (App) appIcon.seed;
            // The unlock icon opens the unlock dialog instead of a menu; returning early leaves
            // the menu empty.
            if ("unlock-pro-app-id".equals(app.getPackageName())) {
                showUnlockProDialog();
                return;
            }
            inflater.inflate(R.menu.context_menu_app, menu);
            // The set-icon-pack item is added only when this app's package is among the icon packs
            // found.
            if (IconPackHelper.findIconPacks(this).containsKey(app.getPackageName())){
                menu.add(Menu.NONE, R.id.actionSetIconPack, Menu.NONE, R.string.context_menu_set_icon_pack);
            }
        } else if (selectedIcon instanceof ContactIcon) {
            ContactIcon contactIcon = (ContactIcon) selectedIcon;
            Contact contact = (Contact) contactIcon.seed;
            List<String> numbers = contact.getPhoneNumbersCopy();
            // Contact menus list one call item per number and then one SMS item per number, ahead
            // of the items inflated from the contact menu.
            addContactMenuItems(menu, contactIcon, numbers, Action.CALL, R.id.actionCall);
            addContactMenuItems(menu, contactIcon, numbers, Action.SMS, R.id.actionSendSms);
            inflater.inflate(R.menu.context_menu_contact, menu);
        }
        menu.setHeaderTitle(title);
        // For non-pro users, every item except call items gets the pro badge prefix, and that
        // includes the SMS items.
        if (!ProHelper.isPro(this)) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (isNotCallItem(item)) {
                    item.setTitle(TextUtils.concat(getString(R.string.pro_badge) + " ", item.getTitle()));
                }
            }
        }
    }

    private static boolean isNotCallItem(MenuItem item) {
        return item.getItemId() != R.id.actionCall;
    }

    /**
     * Adds one item per number, all with the same id. The title is a star followed by the number,
     * and an ImageSpan over the first character draws the action icon in place of the star. The
     * number the icon itself uses for this action is marked with a diamond, so number 123 would be
     * titled *123 followed by the diamond. The number is stored as an intent extra, which
     * onMenuItemSelected reads back.
     */
    private void addContactMenuItems(ContextMenu menu, ContactIcon contactIcon, List<String> numbers, Action action, int id) {
        Action actionFromIcon = contactIcon.getAction();
        String phoneFromIcon = contactIcon.getPhoneNumber();
        String star = "*";
        for (String number : numbers) {
            String title = star + number;
            boolean iconMatch = actionFromIcon == action && number.equals(phoneFromIcon);
            if (iconMatch) {
                title += " \u25C6";
            }
            SpannableString s = new SpannableString(title);
            int iconRes = ContactIcon.getActionIconRes(action);
            s.setSpan(new ImageSpan(this, iconRes), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            MenuItem subItem = menu.add(Menu.NONE, id, 0, s);
            // The intent only carries the number; its action string is the Action name.
            Intent intent = new Intent(action.name());
            intent.putExtra("extra-number", number);
            subItem.setIntent(intent);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // A non-pro user who picks anything but a call item gets the unlock dialog, and no action
        // runs.
        if (!(ProHelper.isPro(this)) && isNotCallItem(item)) {
            showUnlockProDialog();
            return true;
        }
        switch (item.getItemId()) {
            // INFO and DELETE go through launchAction, which marks a relaunch as pending instead
            // of scheduling one. The other launches use launchWithExtra, which schedules a
            // relaunch after 300 ms.
            case R.id.actionAppInfo:
                launchAction(Action.INFO, selectedIcon);
                return true;
            case R.id.actionAppUninstall:
                launchAction(Action.DELETE, selectedIcon);
                return true;
            case R.id.actionContactEdit:
                launchWithExtra(Action.EDIT, selectedIcon, null);
                return true;
            case R.id.actionAddToHomeScreen:
                launchWithExtra(Action.PIN_HOME, selectedIcon, null);
                return true;
            case R.id.actionContactAddToHomeScreen:
                launchWithExtra(Action.PIN_HOME, selectedIcon, null);
                return true;
            case R.id.actionContactGetInfo:
                launchWithExtra(Action.INFO, selectedIcon, null);
                return true;
            case R.id.actionOnGooglePlay:
                launchWithExtra(Action.ON_GOOGLE_PLAY, selectedIcon, null);
                return true;
            case R.id.actionSetIconPack:
                if (selectedIcon.seed instanceof App) {
                    App app = (App) selectedIcon.seed;
                    IconPackHelper.setIconPack(this, app.getPackageName());
                }
                // After the icon pack is set, the item is passed to the default handler and its
                // result is returned.
                return super.onContextItemSelected(item);
            case R.id.actionCall:
                // Reads the number that addContactMenuItems stored in the item's intent.
                String number = item.getIntent().getStringExtra("extra-number");
                launchWithExtra(Action.CALL, selectedIcon, new Extra(number));
                return true;
            case R.id.actionSendSms:
                String smsNumber = item.getIntent().getStringExtra("extra-number");
                launchWithExtra(Action.SMS, selectedIcon, new Extra(smsNumber));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void onUnlockProRequested() {
        ProHelper.purchase(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings returns these result codes after a theme or keyboard change. recreate runs
        // onCreate again, which reapplies the theme and binds the keyboard again.
        if (resultCode == SettingsFragment.RESULT_THEME_CHANGED
                || resultCode == SettingsFragment.RESULT_KEYBOARD_CHANGED) {
            Log.debug("Restart app to apply new theme or new keyboard");
            recreate();
        }
    }

    private Referrer createReferrer() {
        // The referrer carries the current query and the keyboard name. It needs engine to be set
        // already.
        return new Referrer(Referrer.Type.APP, searchRequest.getQuery(), engine.getKeyboard().getName());
    }

    private void launchWithExtra(Action action, LaunchIcon icon, Extra extra) {
        Referrer referrer = createReferrer();
        launchManager.launchWithExtra(action, icon.seed, referrer, extra);
        scheduleDelayedAction();
    }

    private void launchAction(Action action, LaunchIcon icon) {
        relaunchPending = true;
        Referrer referrer = createReferrer();
        launchManager.launch(action, icon.seed, referrer);
    }

    private void scheduleDelayedAction() {
        // Posts RelaunchRunnable 300 ms later on the calling thread's looper.
        new Handler().postDelayed(new RelaunchRunnable(this), 300);
    }

    /**
     * For non-pro users, appends the unlock icon to a non-empty list, first removing the sixth
     * entry. With 6 icons, index 5 is removed and the unlock icon takes its place; with 3 icons,
     * it becomes the fourth. An empty list stays empty, so onQueryChanged can still show the
     * no-results message.
     */
    private void addUnlockProIcon(List<LaunchIcon> lastUsed) {
        if (lastUsed != null && lastUsed.size() != 0 && !ProHelper.isPro(this)) {
            String name = getString(R.string.unlock_pro_app_name);
            AppIcon seed = new AppIcon(new App(name, "unlock-pro-app-id", "unlock-pro-app-id"));
            seed.icon = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_unlock_pro));
            if (lastUsed.size() >= 6) {
                lastUsed.remove(5);
            }
            lastUsed.add(seed);
        }
    }

    private void resetSearchIfReady() {
        // Does nothing until the engine is running. Once it runs, it clears the query and the
        // results and hides the empty-results message if it was shown.
        if (engine.isRunning()) {
            searchRequest.clear();
            dialer.clearResults();
            if (emptyResultsShown) {
                emptyResultsShown = false;
                dialer.hideMessage();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.startFlurrySession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen cancels a relaunch marked pending by launchAction.
        relaunchPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.endFlurrySession(this);
        // If the screen was left through INFO or DELETE and never resumed, the relaunch is
        // scheduled now.
        if (relaunchPending) {
            scheduleDelayedAction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // engine is still null if the activity is destroyed before the 50 ms runnable has run.
        if (engine != null)
            engine.removeActionListener(actionListener);
        dialer.release();
    }

    @Override
    public final void onQueryChanged(String query) {
        searchRequest.setQuery(query);
        // Searches with 6 as the limit. A null result leaves the current icons and message as they
        // are.
        List<LaunchIcon> icons = searchManager.search(searchRequest, 6);
        if (icons != null) {
            LaunchManager.applyLastUsed(statsManager, icons);
            addUnlockProIcon(icons);
            dialer.setResults(icons);
            // The message is toggled only on a change between empty and non-empty results.
            if (icons.size() == 0 && !emptyResultsShown) {
                dialer.showMessage();
                emptyResultsShown = true;
            } else if (icons.size() != 0 && emptyResultsShown) {
                emptyResultsShown = false;
                dialer.hideMessage();
            }
        }
    }

    @Override
    public final void onQuerySubmitted(String query) {
        // Every submitted query is appended, and the whole concatenation is compared with the
        // fixed code. A match starts IabService and logs a manual unlock event.
        typedDigits += query;
        if ("2539".equals(typedDigits)) {
            IabService.start(this);
            Analytics.logManualProUnlock();
        }
    }

    @Override
    public final void onSearchCleared() {
        resetSearchIfReady();
    }

    @Override
    public final void onMoreRequested() {
        // Request code 0; onActivityResult handles the result code.
        startActivityForResult(new Intent(this, SettingsActivity.class), 0);
    }

    @Override
    public final void onMessageClicked() {
        resetSearchIfReady();
    }

    @Override
    public final void onIconSelected(LaunchIcon icon) {
        // Tapping an app launches it and schedules a relaunch; the unlock icon opens the dialog
        // instead. Tapping a contact uses that icon's own action and phone number.
        if (icon instanceof AppIcon) {
            App app = (App) ((AppIcon) icon).seed;
            if ("unlock-pro-app-id".equals(app.getPackageName())) {
                showUnlockProDialog();
            } else {
                Referrer referrer = createReferrer();
                launchManager.launch(Action.LAUNCH, app, referrer);
                scheduleDelayedAction();
            }
        } else if (icon instanceof ContactIcon) {
            Extra extra = new Extra(((ContactIcon) icon).getPhoneNumber());
            launchWithExtra(((ContactIcon) icon).getAction(), icon, extra);
        }
    }

    @Override
    public void onRegisterForContextMenu(View view) {
        registerForContextMenu(view);
    }
}
