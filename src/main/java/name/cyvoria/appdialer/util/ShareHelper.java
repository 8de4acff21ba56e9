/*
 * Opens the system share chooser with text about the app: either a plain invitation or one that
 * includes the number of installed apps. createChooserIntent lists every activity that accepts an
 * image send. It then builds an explicit send intent for each one, with a MIME type and text
 * chosen by package name, and moves selected targets to the front.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.R;

public class ShareHelper {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Counts the apps held by the engine's app manager; shareStats puts this number into the share
     * text and returns it.
     */
    public static int getShareCount() {
        return AppDialerApp.getEngine().getAppManager().getApps().size();
    }

    public final int shareStats() {
        int count = getShareCount();
        String shareText = context.getString(R.string.share_text, count);
        context.startActivity(createChooserIntent(shareText));
        return count;
    }

    public final void shareApp() {
        String shareText = context.getString(R.string.app_share_text);
        context.startActivity(createChooserIntent(shareText));
    }

    private Intent createChooserIntent(String shareText) {
        List targetShareIntents = new ArrayList();
        Intent sendIntent = createSendIntent("image/*", shareText);
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);

        final PackageManager pm = context.getPackageManager();
        for (ResolveInfo resolveInfo : resInfos) {
            boolean isInScope = false;
            Intent intent;

            String packageName = resolveInfo.activityInfo.packageName;
            String name = resolveInfo.activityInfo.name;

            if (packageName.contains("com.facebook.katana")) {
                intent = createSendIntent("image/*", null);
                isInScope = true;
            } else if (packageName.contains("com.twitter.android") ||
                    packageName.contains("com.google.android.apps.plus") ||
                    packageName.contains("com.levelup.touiteur") ||
                    packageName.contains("org.mariotaku.twidere") ||
                    packageName.contains("com.vkontakte.android")) {
                intent = createSendIntent("*/*", shareText);
                isInScope = true;
            } else if (packageName.contains("com.dotsandlines.carbon") ||
                    packageName.contains("com.handmark.tweetcaster") ||
                    packageName.contains("com.klinker.android") ||
                    packageName.contains("com.echofon") ||
                    packageName.contains("com.aaplab.android.robird") ||
                    packageName.contains("com.tweetlanes.android") ||
                    packageName.contains("com.dwdesign.tweetings") ||
                    packageName.contains("com.handlerexploit.tweedle") ||
                    packageName.contains("com.hootsuite.droid.full") ||
                    packageName.contains("it.mvilla.android.fenix")) {
                intent = createSendIntent("text/plain", shareText);
                isInScope = true;
            } else {
                intent = createSendIntent("text/plain", shareText);
            }
            // Pinning the package and class makes each intent explicit, so it opens exactly this
            // activity.
            intent.setPackage(packageName);
            intent.setClassName(packageName, name);
            LabeledIntent targetShareIntent = new LabeledIntent(intent, packageName,
                    resolveInfo.loadLabel(pm), resolveInfo.icon);
            // In-scope targets are inserted at index 0, so the last one found ends up first among
            // them.
            if (isInScope) {
                targetShareIntents.add(0, targetShareIntent);
            } else {
                targetShareIntents.add(targetShareIntent);
            }
        }
        // The last explicit target is the chooser's own intent and the rest, shown before it, are
        // its initial intents, so each app is listed once.
        Intent chooser = Intent.createChooser(targetShareIntents.isEmpty() ? sendIntent
                : (Intent) targetShareIntents.remove(targetShareIntents.size() - 1), null);
        LabeledIntent[] extraIntents = new LabeledIntent[targetShareIntents.size()];
        targetShareIntents.toArray(extraIntents);

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        return chooser;
    }

    private static Intent createSendIntent(String mimeType, String msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        if (msg != null)
            intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }
}
