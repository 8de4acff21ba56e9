package name.cyvoria.appdialer.icon;

import android.graphics.Bitmap;

import name.cyvoria.appdialer.search.Seed;

/**
 * Told when an icon that was not cached at request time arrives; the bitmap is null when a
 * contact's icon failed to load.
 */
public interface IconManager$OnIconLoadListener {
    void onIconLoaded(Seed seed, Bitmap bitmap);
}
