/*
 * Holds one launchable activity as a search seed: a display label plus the package and activity
 * class names that identify it.
 */
package name.cyvoria.appdialer.search.app;

import name.cyvoria.appdialer.search.Seed;

public class App implements Seed {

    private String mName;
    private String mActivityName;
    private String mPackageName;

    App() { }

    public App(String name, String packageName, String activityName) {
        setName(name);
        setPackageName(packageName);
        setActivityName(activityName);
    }

    /**
     * Equality uses only the package and activity, never the label. Two entries for the same
     * activity with different labels are therefore equal, which lets set differences match
     * relabeled apps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || App.class != o.getClass()) return false;

        App app = (App) o;

        return mActivityName.equals(app.mActivityName) && mPackageName.equals(app.mPackageName);

    }

    @Override
    public int hashCode() {
        return 31 * mPackageName.hashCode() + mActivityName.hashCode();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }
}
