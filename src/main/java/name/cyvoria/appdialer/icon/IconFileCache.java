package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.util.Log;

/**
 * Keeps app icons as PNG files, one per package and activity, in the app's cache dir.
 */
public class IconFileCache {
    private final File dir;

    public IconFileCache(Context context) {
        this.dir = new File(context.getCacheDir(), "icons");
    }

    private File fileOf(App app) {
        return new File(dir, app.getPackageName() + "-" + app.getActivityName() + ".png");
    }

    /**
     * Returns null when the app has no cached icon.
     */
    public Bitmap load(App app) {
        try (FileInputStream in = new FileInputStream(fileOf(app))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes a temporary file and renames it over the icon's, so a load sees no file or a whole one.
     */
    public void save(Bitmap icon, App app) {
        dir.mkdirs();
        File tmp = null;
        try {
            tmp = File.createTempFile("icon", ".tmp", dir);
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (!tmp.renameTo(fileOf(app))) {
                throw new IOException("Couldn't rename " + tmp);
            }
        } catch (IOException e) {
            if (tmp != null) {
                tmp.delete();
            }
            Log.logError("Icon not saved for " + app.getPackageName(), e);
        }
    }

    public void remove(App app) {
        fileOf(app).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
