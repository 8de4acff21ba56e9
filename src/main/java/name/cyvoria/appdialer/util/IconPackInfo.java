package name.cyvoria.appdialer.util;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One row of the icon pack chooser: the pack's label, package and launcher icon.
 */
public class IconPackInfo {
    String label;
    String packageName;
    Drawable icon;

    public IconPackInfo(ResolveInfo info, PackageManager packageManager) {
        this.label = info.loadLabel(packageManager).toString();
        this.packageName = info.activityInfo.packageName;
        this.icon = info.loadIcon(packageManager);
    }

    public IconPackInfo(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }
}
