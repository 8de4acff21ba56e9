/*
 * Builds icons for the first seeds of a list, at most maxCount of them, and picks each icon type
 * from the seed's class.
 */
package name.cyvoria.appdialer.ui;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;

public class LaunchIconHelper {
    public static List createIcons(List seeds, int maxCount) {
        // Caps the count at the list size: 5 seeds with maxCount 3 give 3 icons, and 2 seeds give
        // 2.
        if (seeds.size() <= maxCount) {
            maxCount = seeds.size();
        }

        ArrayList icons = new ArrayList();

        for (int i = 0; i < maxCount; ++i) {
            Seed seed = (Seed) seeds.get(i);
            LaunchIcon icon;
            if (seed instanceof App) {
                icon = new AppIcon((App) seed);
            } else if (seed instanceof Contact) {
                icon = new ContactIcon((Contact) seed);
            } else {
                icon = null;
            }

            icons.add(icon);
        }


        return icons;
    }
}
