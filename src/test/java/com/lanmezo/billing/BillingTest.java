/*
 * Checks each store activity's purchase flow through the game's IAP pay, check and clear commands.
 * Each store's library class is primed with sellNext or failNext before a payment, and what
 * reaches the PBN_IAP object is compared. Starting a new Host within a test models a restart, so
 * receipts must survive it until cleared. With no sale primed, the GooglePlay and Naver payments
 * end in a toast, while the Plasma payment sends nothing to PBN_IAP.
 */
package com.lanmezo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.lanmezo.billing.naver.NaverActivity;
import com.lanmezo.billing.plasma.PlasmaActivity;
import com.lanmezo.o2jamu.GooglePlayActivity;
import com.lanmezo.o2jamu.Host;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PAY = "Command PBNIAPCommand IAPPayment|item1";
    private static final String CHECK = "Bool PBNIAPCommand IAPCheckPayment";
    private static final String CLEAR = "Command PBNIAPCommand IAPPaymentClear";
    private static final String PLAY_FAILED = "toast 아이템 구매를 성공하지 못했습니다.";

    /** Runs a line and returns what it sent to Unity's PBN_IAP object. */
    private static String sends(Host h, String line) {
        // Only entries added by this line count; the list is copied before subList so the slice
        // comes from a snapshot, and entries for other objects are dropped, giving "" when none
        // remain.
        int before = UnityPlayer.sent.size();
        h.run(line);
        List<String> iap = new ArrayList<>();
        for (String s : new ArrayList<>(UnityPlayer.sent).subList(before, UnityPlayer.sent.size())) {
            if (s.startsWith("PBN_IAP ")) {
                iap.add(s);
            }
        }
        return String.join("\n", iap);
    }

    @Test
    public void googlePlayPurchase() {
        Host h = Host.start(GooglePlayActivity.class);
        assertEquals("", sends(h, CHECK)); // the game checks at start; the billing service is bound
        assertTrue(h.run(PAY).contains(PLAY_FAILED));

        // Without sellNext the payment above failed; with it the next payment succeeds, and its
        // receipt holds the purchase JSON and a '|' separator.
        InAppBillingService.sellNext();
        String receipt = sends(h, PAY);
        assertTrue(receipt, receipt.startsWith("PBN_IAP TriggerIAPPaymentReceiptWithGooglePlay {"));
        assertTrue(receipt, receipt.contains("\"productId\":\"item1\"") && receipt.contains("|"));
        // CHECK sends the stored receipt again until it is cleared.
        assertEquals(receipt, sends(h, CHECK));

        h.run(CLEAR);
        assertEquals("", sends(h, CHECK));
        // The clear consumed the token, so the store sells the item again instead of "already owned".
        InAppBillingService.sellNext();
        assertTrue(sends(h, PAY).startsWith("PBN_IAP TriggerIAPPaymentReceiptWithGooglePlay {"));
    }

    @Test
    public void googlePlayReceiptOutlivesRestartAndLeftoverIsConsumedAtStart() {
        Host h = Host.start(GooglePlayActivity.class);
        h.run(CHECK);
        InAppBillingService.sellNext();
        String receipt = sends(h, PAY);

        // A new Host stands for a restart: CHECK must send the receipt from before it.
        h = Host.start(GooglePlayActivity.class);
        assertEquals(receipt, sends(h, CHECK));
        // The purchase still owned was consumed when billing started, so item1 can be bought again.
        InAppBillingService.sellNext();
        String again = sends(h, PAY);
        // A new receipt that differs from the first shows a new purchase rather than the stored
        // one sent again.
        assertTrue(again, again.startsWith("PBN_IAP TriggerIAPPaymentReceiptWithGooglePlay {") && !again.equals(receipt));
    }

    @Test
    public void naverPurchase() {
        Host h = Host.start(NaverActivity.class);
        // With no sale primed, the payment ends in a cancel toast, and CHECK then has nothing to
        // send.
        assertTrue(h.run(PAY).contains("toast Cancel"));
        assertEquals("", sends(h, CHECK));

        NIAPHelper.sellNext();
        String receipt = sends(h, PAY);
        assertTrue(receipt, receipt.startsWith("PBN_IAP TriggerIAPPaymentNaverReceipt {"));
        assertTrue(receipt, receipt.contains("\"productCode\":\"item1\"") && receipt.contains("|"));
        h = Host.start(NaverActivity.class);
        assertEquals(receipt, sends(h, CHECK));

        h.run(CLEAR);
        assertEquals("", sends(h, CHECK));
    }

    @Test
    public void naverPaymentErrorShowsItsMessageAndSendsNothing() {
        Host h = Host.start(NaverActivity.class);
        // failNext makes the next payment fail with this error type; the line's whole output is
        // the matching toast and nothing is added to UnityPlayer.sent.
        NIAPHelper.failNext(NIAPHelperErrorType.PRODUCT_NOT_FOUND);
        int before = UnityPlayer.sent.size();
        assertEquals("toast 상품을 찾을 수 없습니다.", h.run(PAY));
        assertEquals(before, UnityPlayer.sent.size());
        assertEquals("", sends(h, CHECK));
    }

    @Test
    public void samsungPurchase() {
        Host h = Host.start(PlasmaActivity.class);
        assertEquals("", sends(h, PAY));
        assertEquals("", sends(h, CHECK));

        SamsungIapHelper.sellNext("Gold 100", "$0.99");
        String receipt = sends(h, PAY);
        // The receipt fields are separated by '|': empty, item name, product id, two non-empty
        // values, then the price.
        assertTrue(receipt, receipt.matches("PBN_IAP TriggerIAPPaymentPlasmaReceipt \\|Gold 100\\|item1\\|[^|]+\\|[^|]+\\|\\$0\\.99"));
        h = Host.start(PlasmaActivity.class);
        assertEquals(receipt, sends(h, CHECK));

        h.run(CLEAR);
        assertEquals("", sends(h, CHECK));
    }
}
