/*
 * Tests the pro unlock flow against the billing service's test ownership switch. A purchase
 * attempt or a check only takes effect once the started IabService is run by hand through
 * runStartedPurchaseCheck. Pro status follows what the store reports at each check, so a later
 * check can take pro away again. After each test the ownership is reset so no test sees another's
 * purchase.
 */
package name.cyvoria.appdialer.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.TestWorld;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.util.Feedback;

@RunWith(RobolectricTestRunner.class)
public class ProTest {
    /**
     * The engine from TestWorld.setUp, kept so a test can restart it after changing settings.
     */
    private Engine engine;

    @Before
    public void setUp() {
        engine = TestWorld.setUp();
    }

    @After
    public void storeOwnsNothing() {
        // Ownership is a static switch on the billing service, so it must be reset or the next
        // test would start already owning pro.
        InAppBillingService.setOwnedForTest(ProHelper.SKU_PRO, false);
    }

    @Test
    public void unlockIconOpensTheDialogAndTheStoreAnswersUnpaid() {
        AppDialer dialer = TestWorld.startDialer().get();
        List<String> labels = TestWorld.resultLabels(dialer);
        // Without pro, the last result on the dialer is the unlock entry.
        assertEquals("Unlock pro", labels.get(labels.size() - 1));

        TestWorld.resultView(dialer, "Unlock pro").performClick();
        TestWorld.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog starts the purchase, and with nothing owned the store answers that
        // it is unpaid.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWorld.idle();

        assertEquals(dialer.getString(R.string.unlock_pro_not_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(ProHelper.isPro(dialer));
        // An unpaid answer leaves the unlock entry among the results.
        assertTrue(TestWorld.resultLabels(dialer).contains("Unlock pro"));
    }

    @Test
    public void proOnlyWhileTheStoreSaysItIsOwned() {
        // The numpad keyboard is stored first, and the engine is restarted so that the dialer
        // started next uses it.
        Settings.setKeyboard(TestWorld.context(), Settings.KEYBOARD_NUMPAD);
        engine.restart();
        engine.awaitLaunch();
        AppDialer dialer = TestWorld.startDialer().get();
        // Long-pressing these four keys in turn must start a purchase check, as the following
        // assertion shows; with nothing owned it leaves pro off.
        for (String key : new String[]{"2", "5", "3", "9"}) {
            dialer.findViewById(R.id.dialer).findViewWithTag(key).performLongClick();
        }
        assertTrue(runStartedPurchaseCheck());
        assertFalse(ProHelper.isPro(dialer));

        // Once the store reports pro as owned, a purchase followed by the check turns pro on.
        InAppBillingService.setOwnedForTest(ProHelper.SKU_PRO, true);
        ProHelper.purchase(dialer);
        assertTrue(runStartedPurchaseCheck());
        assertTrue(ProHelper.isPro(dialer));

        // When ownership is withdrawn, a plain service start and check turn pro off again.
        InAppBillingService.setOwnedForTest(ProHelper.SKU_PRO, false);
        IabService.start(dialer);
        assertTrue(runStartedPurchaseCheck());
        assertFalse(ProHelper.isPro(dialer));
    }

    @Test
    public void refusedLicenceIsRecordedAndMarksFeedback() {
        // Before the dialer starts, the stored licence state is -1.
        assertEquals(-1, ProHelper.getLicenseState(TestWorld.context()));
        AppDialer dialer = TestWorld.startDialer().get();
        Feedback.sendFeedback(dialer);
        // Feedback goes out as a chooser, so the mail intent is taken from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(dialer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" (P)"));
    }

    /** Runs IabService as Android would for the start request the app made; false if none was made. */
    private static boolean runStartedPurchaseCheck() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (IabService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(IabService.class, started).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }
}
