package name.cyvoria.appdialer.iab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;

import name.cyvoria.appdialer.R;

/**
 * The pro state as the app store last reported it, the purchase of pro and the licence state.
 */
public class ProHelper {
    static final int BILLING_API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String SKU_PRO = "pro";

    private static final String KEY_PRO = "pro";
    private static final String KEY_LICENSE_STATE = "license-state";

    public static boolean isPro(Context context) {
        return prefs(context).getBoolean(KEY_PRO, false);
    }

    /**
     * Asks the store to sell pro. An item the store says is already owned is recorded by the
     * purchase check of IabService; any other answer leaves the user free, and they are told so.
     */
    public static void purchase(Activity activity) {
        Bundle answer = InAppBillingService.getInstance(activity).getBuyIntent(BILLING_API_VERSION,
                activity.getPackageName(), SKU_PRO, ITEM_TYPE_INAPP, null);
        int code = answer.getInt(InAppBillingService.RESPONSE_CODE);
        if (code == InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            IabService.start(activity);
        } else {
            Toast.makeText(activity, R.string.unlock_pro_not_purchased, Toast.LENGTH_LONG).show();
        }
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name) + (isPro(context) ? " Pro" : "");
    }

    /**
     * 1 when the licence server allowed the app, -1 when it refused, 0 before it answered.
     */
    public static int getLicenseState(Context context) {
        return prefs(context).getInt(KEY_LICENSE_STATE, 0);
    }

    static void recordPro(Context context, boolean pro) {
        prefs(context).edit().putBoolean(KEY_PRO, pro).apply();
    }

    static void recordLicenseState(Context context, int state) {
        prefs(context).edit().putInt(KEY_LICENSE_STATE, state).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("iab", Context.MODE_PRIVATE);
    }
}
