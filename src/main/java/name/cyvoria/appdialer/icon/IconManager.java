/*
 * Supplies round icons for apps and contacts to the list UI. App icons come from an in-memory map,
 * then an on-disk IconFileCache, then the AppManager's drawable scaled to the round size. getIcon
 * returns whatever is cached and queues a loader on one worker thread for a miss; the loader posts
 * a message to the handler so registered listeners hear of the new icon. Contact icons are fetched
 * by URI through the shared Universal Image Loader, set up here with a contact-aware downloader, a
 * decoder and a round pre-processor, and their results reach the same listeners through
 * contactRequests.
 */
package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import name.cyvoria.appdialer.R.dimen;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppManager;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.util.BitmapUtils;
import name.cyvoria.appdialer.util.Log;

public class IconManager {

    // in-memory cache of app icons
    ConcurrentMap iconCache = new ConcurrentHashMap();

    /**
     * Shared by the app-icon handler and the contact loading callbacks; null entries are skipped
     * when notifying.
     */
    final List listeners = new ArrayList();

    /**
     * A single worker, so queued app loaders run one at a time in the order they were submitted.
     */
    private final ExecutorService loaderExecutor = Executors.newFixedThreadPool(1);
    /**
     * Checked by getIcon when queueing and again by each IconLoader when it runs; volatile so the
     * worker thread sees a change.
     */
    volatile boolean paused = false;
    /**
     * While paused, getIcon parks its loaders here instead of submitting them; its first call
     * after the pause submits them.
     */
    private final List pendingLoaders = new ArrayList();
    // contacts waiting for their icon, keyed by contact uri
    final Map contactRequests = new HashMap();

    private final Context context;
    private final int roundIconSize;
    private final ImageSize listIconSize;
    private final ImageSize syncIconSize;
    private final IconFileCache fileCache;
    final Handler handler;
    /**
     * Base options for every load; contactDisplayOptions clones them per contact and adds the
     * downloader extra.
     */
    private final DisplayImageOptions displayOptions;
    private final ImageLoader imageLoader;
    private final AppManager appManager;
    private final IconManager.ContactIconLoadingListener contactLoadingListener;

    public IconManager(Context context, AppManager appManager) {
        this.contactLoadingListener = new IconManager.ContactIconLoadingListener(this);
        this.context = context;
        this.appManager = appManager;
        // Pixel edge that app icons are scaled to and that contact icons are generated at.
        this.roundIconSize = this.context.getResources().getDimensionPixelSize(dimen.icon_size_round_internal);
        // Target size for asynchronous contact loads; syncIconSize below is used by the blocking
        // load that ContactLauncher calls when pinning a contact.
        int size = this.context.getResources().getDimensionPixelSize(dimen.icon_size_round_list);
        this.listIconSize = new ImageSize(size, size);
        size = this.context.getResources().getDimensionPixelSize(dimen.icon_size_round_sync);
        this.syncIconSize = new ImageSize(size, size);
        this.fileCache = new IconFileCache(this.context);
        // Handler's no-argument constructor binds to the current thread's Looper, so the manager
        // must be built on a thread that has one, and app-icon notifications are delivered on that
        // thread.
        this.handler = new IconManager.IconLoadedHandler(this);
        // Resetting the view stops a recycled ImageView from briefly showing an old image; the
        // pre-processor rounds each decoded bitmap before it enters the memory or disk cache.
        this.displayOptions = (new DisplayImageOptions.Builder())
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).preProcessor(
                        new RoundImagePreProcessor()).build();
        // The memory cache may take 30 percent of the app's available memory.
        ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(context)).memoryCacheSizePercentage(30)
                .defaultDisplayImageOptions(this.displayOptions).imageDownloader(
                        new ContactAwareDownloader(this.context)).imageDecoder(new ContactAwareImageDecoder()).build();
        // ImageLoader is a process-wide singleton, so its caches and this configuration are shared
        // with every other caller.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    /**
     * Never blocks: the result is the cached bitmap or null, and a null means a loader was queued
     * or parked and listeners will be told if it succeeds. Calling twice before the load ends
     * queues two loaders, but the second finds the icon cached and does nothing.
     */
    public final Bitmap getIcon(final App app) {
        Bitmap icon = (Bitmap) this.iconCache.get(app);
        if (!this.paused) {
            // Loaders parked while paused go first, in the order they were asked for.
            for (Object pending : this.pendingLoaders) {
                this.loaderExecutor.submit((Runnable) pending);
            }
            this.pendingLoaders.clear();
        }
        if (icon == null) {
            Runnable loader = new IconManager.IconLoader(this, app);
            if (this.paused) {
                this.pendingLoaders.add(loader);
            } else {
                this.loaderExecutor.submit(loader);
            }
        }

        return icon;
    }

    /**
     * Drops only app icons; contact images in the image loader's caches are left as they are.
     */
    public final void clearCache() {
        Log.debug("Clear icons cache");
        this.iconCache.clear();
        this.fileCache.clear();
    }

    /**
     * Blocking; called from the loader worker and the warm-up thread. When the file cache misses
     * and AppManager returns no drawable, the result is null and nothing is saved, so a later
     * request tries again.
     */
    public final Bitmap loadAppIcon(App app) {
        Bitmap icon = this.fileCache.load(app);
        if (icon == null) {
            Drawable drawable = this.appManager.loadIcon(app.getPackageName(), app.getActivityName());
            if (drawable != null) {
                // Scaled to a roundIconSize square and written to the file cache so the next run
                // can skip AppManager.
                icon = BitmapUtils.scaleToFit(BitmapUtils.drawableToBitmap(drawable), this.roundIconSize, this.roundIconSize);
                this.fileCache.save(icon, app);
            }
        }

        return icon;
    }

    /**
     * The image loader fills the view asynchronously; this path does not register in
     * contactRequests, so listeners are not told.
     */
    public final void displayContactIcon(final Contact contact, ImageView view) {
        this.imageLoader.displayImage(contact.getUri().toString(), view, this.contactDisplayOptions(contact));
    }

    /**
     * The contact is registered under its URI before loadImage, so the listener callback can map
     * the URI back to the contact. A second request for the same URI replaces the entry.
     */
    public final void loadContactIcon(final Contact contact) {
        Log.debug("Load icon for " + contact.getDisplayName());
        String uri = contact.getUri().toString();
        this.contactRequests.put(uri, contact);
        this.imageLoader.loadImage(uri, this.listIconSize, this.contactDisplayOptions(contact), this.contactLoadingListener);
    }

    /**
     * Blocks the calling thread until the image is fetched and decoded, and returns what
     * loadImageSync returns.
     */
    public final Bitmap loadContactIconSync(final Contact contact) {
        Log.debug("Load sync icon for " + contact.getDisplayName());
        String uri = contact.getUri().toString();
        return this.imageLoader.loadImageSync(uri, this.syncIconSize, this.contactDisplayOptions(contact));
    }

    /**
     * The ContactExtra hands the downloader the contact's display name and the round size;
     * cloneFrom keeps the shared caching and rounding settings.
     */
    private DisplayImageOptions contactDisplayOptions(Contact contact) {
        ContactAwareDownloader.ContactExtra extra = new ContactAwareDownloader.ContactExtra(
                contact.getDisplayName(), this.roundIconSize);
        return (new DisplayImageOptions.Builder())
                .cloneFrom(this.displayOptions).extraForDownloader(extra).build();
    }

    public final void addIconLoadListener(OnIconLoadListener listener) {
        this.listeners.add(listener);
    }

    public final void removeIconLoadListener(OnIconLoadListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Apps are dropped one by one from both caches, while any contact in the set clears every
     * image-loader cache. Example: {appA, contactB} removes appA's file and memory entries, then
     * wipes all contact images. An empty set changes nothing.
     */
    public final void invalidate(Set seeds) {
        boolean contactsChanged = false;

        for (Iterator iterator = seeds.iterator(); iterator.hasNext(); ) {
            final Seed seed = (Seed) iterator.next();
            if (seed instanceof App) {
                App app = (App) seed;
                this.fileCache.remove(app);
                this.iconCache.remove(app);
            } else if (seed instanceof Contact) {
                contactsChanged = true;
            }
        }

        if (contactsChanged) {
            this.imageLoader.clearDiskCache();
            this.imageLoader.clearMemoryCache();
        }

    }

    /**
     * Pre-fills iconCache in the background without notifying listeners; apps already cached are
     * skipped.
     */
    public final void warmUpCache(Collection apps) {
        Thread thread = new IconManager.WarmUpThread(this, "warm-up-icon-cache", apps);
        // The lowest priority a Java thread can have, so warm-up yields to the UI and the loader
        // worker.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    // notifies listeners on the handler's thread once an app icon is cached
    class IconLoadedHandler extends Handler {

        final IconManager manager;

        IconLoadedHandler(IconManager manager) {
            this.manager = manager;
        }

        /**
         * Code 1 is the only message IconLoader sends. The bitmap is read back from iconCache, not
         * carried in the message, so it is null if the entry was removed in the meantime.
         */
        public void handleMessage(Message message) {
            if (message.what == 1) {
                App app = (App) message.obj;
                Bitmap icon = (Bitmap) this.manager.iconCache.get(app);
                Iterator iterator = this.manager.listeners.iterator();

                while (iterator.hasNext()) {
                    OnIconLoadListener listener = (OnIconLoadListener) iterator.next();
                    if (listener != null) {
                        listener.onIconLoaded(app, icon);
                    }
                }
            }

        }
    }

    class WarmUpThread extends Thread {

        final IconManager manager;
        final Collection collection;

        WarmUpThread(IconManager manager, String name, Collection collection) {
            super(name);
            this.manager = manager;
            this.collection = collection;
        }

        /**
         * Stops at the end of the collection; apps whose icon cannot be loaded are skipped and
         * tried again by later getIcon calls.
         */
        public void run() {
            Iterator iterator = this.collection.iterator();

            while (iterator.hasNext()) {
                App app = (App) iterator.next();
                if (this.manager.iconCache.get(app) == null) {
                    Bitmap icon = this.manager.loadAppIcon(app);
                    if (icon != null) {
                        this.manager.iconCache.put(app, icon);
                    }
                }
            }

        }
    }

    class ContactIconLoadingListener implements ImageLoadingListener {
        final IconManager manager;

        ContactIconLoadingListener(IconManager manager) {
            this.manager = manager;
        }

        public void onLoadingStarted(String imageUri, View view) {
        }

        /**
         * Listeners receive a null bitmap; the contact is null when no request was registered for
         * this URI.
         */
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Contact contact = (Contact) this.manager.contactRequests.remove(imageUri);
            Iterator iterator = this.manager.listeners.iterator();

            while (iterator.hasNext()) {
                OnIconLoadListener listener = (OnIconLoadListener) iterator.next();
                if (listener != null) {
                    listener.onIconLoaded(contact, null);
                }
            }

        }

        /**
         * Removing the entry keeps contactRequests from holding contacts whose load has finished.
         */
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Contact contact = (Contact) this.manager.contactRequests.remove(imageUri);
            Iterator iterator = this.manager.listeners.iterator();

            while (iterator.hasNext()) {
                OnIconLoadListener listener = (OnIconLoadListener) iterator.next();
                if (listener != null) {
                    listener.onIconLoaded(contact, loadedImage);
                }
            }

        }

        /**
         * Only the pending entry is dropped; listeners hear nothing about a cancelled load.
         */
        public void onLoadingCancelled(String imageUri, View view) {
            this.manager.contactRequests.remove(imageUri);
        }
    }

    /**
     * Queued by getIcon for one app and run on the single loader worker.
     */
    class IconLoader implements Runnable {
        final IconManager manager;
        App app;

        IconLoader(IconManager manager, App app) {
            this.manager = manager;
            this.app = app;
        }

        public void run() {
            // A loader that runs while paused does nothing and is not re-parked; the icon is
            // requested again on a later getIcon.
            if (!this.manager.paused) {
                boolean loaded = false;
                if (this.manager.iconCache.get(this.app) == null) {
                    Bitmap icon = this.manager.loadAppIcon(this.app);
                    if (icon != null) {
                        this.manager.iconCache.put(this.app, icon);
                        loaded = true;
                    }
                }

                // A message is sent only when this loader stored the icon, so a duplicate loader
                // that found it already cached stays silent.
                if (loaded) {
                    Message message = this.manager.handler.obtainMessage(1, this.app);
                    this.manager.handler.sendMessage(message);
                }
            }

        }
    }

    /**
     * Told when an icon that was not cached at request time arrives; the bitmap is null when a
     * contact's icon failed to load.
     */
    public interface OnIconLoadListener {
        void onIconLoaded(Seed seed, Bitmap bitmap);
    }
}
