// Stand-in for the app store's in-app billing service (the store's IInAppBillingService, billing
// API 3), which only a device with the store can reach. Nothing is owned and a purchase never goes
// through: the store answers unpaid. Only a test's own call to setOwnedForTest marks an item owned.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public final class InAppBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final ArrayList<String> owned = new ArrayList<>();

    private InAppBillingService() {
    }

    public static InAppBillingService getInstance(Context context) {
        return new InAppBillingService();
    }

    /** The items of the given type that the user owns. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        synchronized (owned) {
            answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(owned));
        }
        return answer;
    }

    /** Starts a purchase: an owned item is answered as such, any other is left unpaid. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (owned) {
            answer.putInt(RESPONSE_CODE, owned.contains(sku)
                    ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_USER_CANCELED);
        }
        return answer;
    }

    /** For tests only: the store owns sku for the user (true) or no longer does (false). */
    public static void setOwnedForTest(String sku, boolean isOwned) {
        synchronized (owned) {
            owned.remove(sku);
            if (isOwned) {
                owned.add(sku);
            }
        }
    }
}
