/*
 * Runs PurchaseActivity against the billing test hooks and the test server. The tests check that
 * product rows appear, that nothing is credited until a purchase completes, how a pending purchase
 * is shown, and the area code step of the number subscription. open returns only once the three
 * item rows and the stored user exist. heldPurchases asks billing for owned in-app purchases,
 * which confirms that a purchase was consumed.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.thegrizzlylabs.geniusfax.ui.purchase.PurchaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTest extends AppTest {

    private static LinearLayout items(PurchaseActivity activity) {
        return activity.findViewById(R.id.item_layout);
    }

    private static String row(PurchaseActivity activity, int index, int id) {
        return ((TextView) items(activity).getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * setClass keeps the caller's extras or deep-link data while pointing the intent at
     * PurchaseActivity. The wait also requires the stored user, so later checks can rely on it.
     */
    private PurchaseActivity open(Intent intent) {
        PurchaseActivity activity = start(PurchaseActivity.class, intent.setClass(app, PurchaseActivity.class));
        waitUntil(() -> items(activity).getChildCount() == 3 && app.getSharedPreferences("PREF_USER", 0).contains("PREF_USER_KEY"));
        return activity;
    }

    /**
     * Uses a separate billing client with an empty listener. settle lets the query callback fill
     * held before it is returned, so an empty list means the purchase was consumed.
     */
    private List<Purchase> heldPurchases() {
        List<Purchase> held = new ArrayList<>();
        BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> held.addAll(purchases));
        settle();
        return held;
    }

    @Test
    public void creditsListProductsStayUnpaidUntilAPurchaseIsCompletedThenConsumeIt() throws Exception {
        signedIn("buyer@example.com");
        PurchaseActivity activity = open(new Intent().putExtra(PurchaseActivity.INTENT_PURCHASE_TYPE_KEY, "CREDIT_PURCHASE"));

        assertEquals(app.getString(R.string.button_add_credits), activity.getSupportActionBar().getTitle());
        LinearLayout header = activity.findViewById(R.id.header_layout);
        assertEquals(3, header.getChildCount());
        assertEquals(app.getString(R.string.credits_text_0), ((TextView) header.getChildAt(0).findViewById(R.id.text_view)).getText());
        assertEquals("Send ten fax pages", row(activity, 1, R.id.description_field));
        assertEquals("$7.99", row(activity, 1, R.id.price_field));

        // Clicking a product row only starts the purchase flow; credits stay at 0 until the
        // billing hook completes it.
        items(activity).getChildAt(1).performClick();
        settle();
        assertEquals(0, server.findUser("buyer@example.com").credits);

        // Completing the .10 product must add 10 credits on the server, consume the purchase so it
        // is no longer held, and refresh the credit view.
        BillingClient.completePurchaseForTesting(app, "com.thegrizzlylabs.geniusfax.fax.10", Purchase.PurchaseState.PURCHASED);
        waitUntil(() -> server.findUser("buyer@example.com").credits == 10);
        waitUntil(() -> heldPurchases().isEmpty());
        waitUntil(() -> "10".equals(text(activity, R.id.credit_view)));
    }

    @Test
    public void pendingPurchaseShowsASpinnerAndAMessage() throws Exception {
        signedIn("pending@example.com");
        PurchaseActivity activity = open(new Intent().putExtra(PurchaseActivity.INTENT_PURCHASE_TYPE_KEY, "CREDIT_PURCHASE"));

        // A PENDING purchase swaps the price in the row at index 2 for a spinner and shows a
        // message containing "pending". No credits are granted.
        BillingClient.completePurchaseForTesting(app, "com.thegrizzlylabs.geniusfax.fax.50", Purchase.PurchaseState.PENDING);

        waitUntil(() -> items(activity).getChildAt(2).findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, items(activity).getChildAt(2).findViewById(R.id.price_field).getVisibility());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.purchase_fragment);
        waitUntil(() -> shownMessage(fragment) != null);
        assertTrue(shownMessage(fragment).contains("pending"));
        assertEquals(0, server.findUser("pending@example.com").credits);
    }

    @Test
    public void numberFromADeepLinkAsksForTheAreaCodeAndSendsIt() throws Exception {
        signedIn("number@example.com");
        // A deep link with type=number_subscription picks the number purchase mode from the URI,
        // where the other tests use an extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.website_host) + "/purchase?type=number_subscription"));
        PurchaseActivity activity = open(link);
        assertEquals(app.getString(R.string.button_get_number), activity.getSupportActionBar().getTitle());
        assertEquals("$12.99", row(activity, 1, R.id.price_field));

        // Clicking row 0 asks for an area code first. Picking item 3, "415 CA", saves "415" as the
        // last used area code.
        items(activity).getChildAt(0).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog areaCodes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("415 CA", areaCodes.getListView().getAdapter().getItem(3));
        areaCodes.getListView().performItemClick(null, 3, 3);
        assertEquals("415", PreferenceManager.getDefaultSharedPreferences(app).getString("LAST_USED_AREA_CODE", null));
        settle();
        // Picking an area code alone assigns no number. Only the completed subscription does, and
        // the number starts with +1 followed by the chosen 415.
        assertEquals(null, server.findUser("number@example.com").faxNumber);

        BillingClient.completePurchaseForTesting(app, "com.thegrizzlylabs.geniusfax.subscription.month.1", Purchase.PurchaseState.PURCHASED);
        waitUntil(() -> server.findUser("number@example.com").faxNumber != null);
        assertTrue(server.findUser("number@example.com").faxNumber.startsWith("+1415"));
    }
}
