package name.cyvoria.appdialer.ui;

import name.cyvoria.appdialer.search.app.App;

/**
 * A shown app result, labelled with the app's name.
 */
public class AppIcon extends LaunchIcon {

    public AppIcon(App app) {
        super(app);
    }

    @Override
    public final String getLabel() {
        return ((App) seed).getName();
    }
}
