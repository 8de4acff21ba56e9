/*
 * Base for icons shown as search results. It holds the seed the icon came from, plus a rank, a pin
 * count and a bitmap.
 */
package name.cyvoria.appdialer.ui;

import android.graphics.Bitmap;

import name.cyvoria.appdialer.search.Seed;

public abstract class LaunchIcon {
    public final Seed seed;
    public int rank = 0;
    public Bitmap icon;
    public int pinnedCount = 0;

    public LaunchIcon(Seed seed) {
        this.seed = seed;
    }

    public abstract String getLabel();

    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object != null && getClass() == object.getClass()) {
            LaunchIcon icon = (LaunchIcon) object;
            // Equal only for the same concrete class and equal seeds, so an AppIcon and a
            // ContactIcon never match. hashCode follows the seed to stay consistent with this.
            result = seed.equals(icon.seed);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return seed.hashCode();
    }

}
