/*
 * Checks with the billing service which in-app items this package owns and stores pro as owned or
 * not through ProHelper. start() sends an intent, onStartCommand runs one check and then stops the
 * service for that start.
 */
package name.cyvoria.appdialer.iab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.util.Log;

/**
 * Asks the app store which items the user owns and records pro as the store answers.
 */
public class IabService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, IabService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The check runs inside onStartCommand, before the service stops for this start id.
        checkPurchases();
        // stopSelf(startId) stops only if no newer start arrived, and START_NOT_STICKY keeps a
        // killed service from being recreated until start() is called again.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void checkPurchases() {
        Bundle answer = InAppBillingService.getInstance(this).getPurchases(ProHelper.BILLING_API_VERSION,
                getPackageName(), ProHelper.ITEM_TYPE_INAPP, null);
        int code = answer.getInt(InAppBillingService.RESPONSE_CODE);
        // On any failing code nothing is recorded, so isPro keeps its last stored value.
        if (code != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            Analytics.trackIabSetupNotFinished("Purchases not queried: " + code);
            return;
        }
        List<String> owned = answer.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
        // A missing item list counts as not owned, and a list without the pro SKU records false,
        // so pro can be withdrawn as well as granted.
        boolean pro = owned != null && owned.contains(ProHelper.SKU_PRO);
        Log.debug("Store says pro is owned: " + pro);
        ProHelper.recordPro(this, pro);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
