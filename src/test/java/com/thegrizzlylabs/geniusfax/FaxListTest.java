/*
 * Exercises the fax list screen, its push notifications and the API service under Robolectric,
 * against the test server that AppTest provides. Each test signs in its own account and seeds the
 * server, either through the app's API client or by editing server records directly. It then
 * starts the activity and polls with waitUntil, because loading finishes later than the start
 * call. Assertions read the adapter, the intents the activity started, the shadow notification
 * manager and broadcasts, so each step relies on the one before it having finished.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.model.ApiPurchase;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.notif.NotifIntentService;
import com.thegrizzlylabs.geniusfax.service.ApiService;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxCreationActivity;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxDetailsActivity;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListActivity;
import com.thegrizzlylabs.geniusfax.ui.purchase.PurchaseActivity;
import com.thegrizzlylabs.geniusfax.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaxListTest extends AppTest {

    /**
     * Stores the fax through the app's own API client, so it lands in the signed-in user's server
     * list. execute() runs the call inline, so the fax exists before the caller goes on. A
     * pageNumber of 2 produces the "2 pages" text that the list row assertions expect.
     */
    private void createFax(String number, String title) throws Exception {
        Fax fax = new Fax();
        fax.number = number;
        fax.title = title;
        fax.pageNumber = 2;
        fax.fileTypes = List.of(FileType.PDF);
        ApiUtil.createService(app).createFax(fax).execute();
    }

    /**
     * The list is looked up under the framework list id, which lets the test reach it from the
     * activity even though it sits inside the fax list fragment.
     */
    private static ListView list(FaxListActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    @Test
    public void listShowsTheServerFaxesNewestFirstAndOpensThem() throws Exception {
        signedIn("list@example.com");
        createFax("+14155550101", "Older");
        createFax("+14155550102", "Newer");
        // The first stored fax, "Older", is backdated by 86,400,000 ms (one day). The adapter
        // order must therefore follow fax dates, which puts "Newer" at position 0.
        server.getFaxes("list@example.com").get(0).date = new Date(System.currentTimeMillis() - 86_400_000L);

        FaxListActivity activity = start(FaxListActivity.class);
        // Faxes arrive from the server after the activity starts, so the test waits for both rows
        // before reading any of them.
        waitUntil(() -> list(activity).getAdapter().getCount() == 2);

        assertEquals("Newer", ((Fax) list(activity).getAdapter().getItem(0)).title);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list_view).getVisibility());
        View row = list(activity).getAdapter().getView(0, null, list(activity));
        // The row formats the raw number as "+1 415-555-0102" after a "To " prefix, and joins the
        // title and page count with an em dash.
        assertEquals("To +1 415-555-0102", ((android.widget.TextView) row.findViewById(R.id.number_view)).getText().toString());
        assertEquals("Newer \u2014 2 pages", ((android.widget.TextView) row.findViewById(R.id.info_view)).getText().toString());

        // Clicking row 0 must start the details screen with the clicked Fax as a serializable
        // extra. nextStartedActivity takes launches in order, so the fab and settings checks below
        // each see only their own intent.
        list(activity).performItemClick(row, 0, 0);
        Intent details = nextStartedActivity();
        assertEquals(FaxDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Newer", ((Fax) details.getSerializableExtra(FaxDetailsActivity.INTENT_FAX_KEY)).title);
        click(activity, R.id.fab);
        assertEquals(FaxCreationActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyListErrorsOnlyOnManualRefreshAndBroadcastReloads() throws Exception {
        signedIn("empty@example.com");
        FaxListActivity activity = start(FaxListActivity.class);
        // With no faxes the empty view becomes visible, and the credit view reads 0 once the user
        // info has loaded.
        waitUntil(() -> activity.findViewById(R.id.empty_list_view).getVisibility() == View.VISIBLE);
        waitUntil(() -> "0".equals(text(activity, R.id.credit_view)));

        createFax("+14155550103", "Pushed");
        server.findUser("empty@example.com").credits = 7;
        // A local ACTION_REFRESH broadcast must reload both the list and the credit count from the
        // server with no user action: one new fax and 7 credits.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NotifIntentService.ACTION_REFRESH));
        waitUntil(() -> list(activity).getAdapter().getCount() == 1 && "7".equals(text(activity, R.id.credit_view)));

        // After the server stops, a broadcast-driven reload fails. The two assertNull checks look
        // for the dialog tag in both the fragment's child manager and the activity's manager, so a
        // background failure must show nothing. Only the refresh menu item, which the user
        // triggers, may show the error dialog.
        server.stop();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NotifIntentService.ACTION_REFRESH));
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fax_list_fragment).getChildFragmentManager().findFragmentByTag("message_dialog_tag"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("message_dialog_tag"));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("message_dialog_tag") != null);
    }

    @Test
    public void userInfoShowsCreditsAndNumberAndOpensPurchases() throws Exception {
        signedIn("info@example.com");
        FaxListActivity activity = start(FaxListActivity.class);
        waitUntil(() -> "0".equals(text(activity, R.id.credit_view)));
        // With no fax number, the card shows the no-number text and the button offers to get a
        // number.
        assertEquals(app.getString(R.string.fax_no_number), text(activity, R.id.number_view));
        assertEquals(app.getString(R.string.button_get_number), text(activity, R.id.get_number_button));

        // Giving the user a number and an expiry on the server, then refreshing by hand, switches
        // the card to the formatted number, an "Expires on" subtitle and a renew button.
        server.findUser("info@example.com").faxNumber = "+14155550199";
        server.findUser("info@example.com").faxNumberExpiresAt = new Date();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> text(activity, R.id.number_view).equals("+1 415-555-0199"));
        assertTrue(text(activity, R.id.number_subtitle_view).startsWith("Expires on "));
        assertEquals(app.getString(R.string.button_renew), text(activity, R.id.get_number_button));

        // Both buttons open PurchaseActivity; only the purchase type string differs,
        // CREDIT_PURCHASE or NUMBER_SUBSCRIPTION.
        click(activity, R.id.add_credits_button);
        Intent credits = nextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), credits.getComponent().getClassName());
        assertEquals("CREDIT_PURCHASE", credits.getStringExtra(PurchaseActivity.INTENT_PURCHASE_TYPE_KEY));
        click(activity, R.id.get_number_button);
        assertEquals("NUMBER_SUBSCRIPTION", nextStartedActivity().getStringExtra(PurchaseActivity.INTENT_PURCHASE_TYPE_KEY));
    }

    /**
     * Hands NotifIntentService a messaging-event intent carrying a "message" extra. It then
     * creates and starts the service directly, so the notification and the refresh broadcast exist
     * when push returns.
     */
    private static void push(String message) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", message);
        Robolectric.buildService(NotifIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushPostsOneSummaryNotificationThatTheListClears() throws Exception {
        // The receiver is registered before any push, so it counts exactly one refresh broadcast
        // per push.
        List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter(NotifIntentService.ACTION_REFRESH));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        push("Fax received from +1 415-555-0100");
        push("Fax sent to +1 415-555-0101");

        assertEquals(2, refreshes.size());
        // Two pushes share the single NOTIFICATION_ID: the text counts the events ("2 new events")
        // and the big text lists each message.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getNotification(NotifIntentService.NOTIFICATION_ID);
        assertEquals("2 new events", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        String lines = notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString();
        assertTrue(lines.contains("Fax received from +1 415-555-0100") && lines.contains("Fax sent to +1 415-555-0101"));

        // Dismissed: its messages leave the summary.
        Robolectric.buildService(NotifIntentService.class, shadowOf(notification.deleteIntent).getSavedIntent()).create().startCommand(0, 1);
        // After the delete intent has been replayed, the next push starts a fresh summary. Its
        // text is that one message rather than a count.
        push("Fax sent to +1 415-555-0102");
        assertEquals("Fax sent to +1 415-555-0102", shadowOf(notifications).getNotification(NotifIntentService.NOTIFICATION_ID)
                .extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        signedIn("push@example.com");
        // Opening the fax list cancels the notification. The next push again shows only its own
        // message, so opening the list also drops the earlier messages from the summary.
        start(FaxListActivity.class);
        assertEquals(0, shadowOf(notifications).size());
        push("Another fax");
        assertEquals("Another fax", shadowOf(notifications).getNotification(NotifIntentService.NOTIFICATION_ID)
                .extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
    }

    @Test
    public void deviceTokenIsRegisteredOnlyWithPlayServices() throws Exception {
        signedIn("nogms@example.com");
        start(FaxListActivity.class);
        settle();
        // Without the Play Services package installed, no device token reaches the server.
        assertTrue(server.findUser("nogms@example.com").deviceTokens.isEmpty());

        // Installing a package under that name in the shadow package manager is enough for the app
        // to register a token.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // A second account starts with an empty token list, so the wait below can only pass
        // through this second start.
        signedIn("gms@example.com");
        start(FaxListActivity.class);
        waitUntil(() -> !server.findUser("gms@example.com").deviceTokens.isEmpty());
    }

    @Test
    public void apiServiceSendsThePurchaseAndBroadcastsTheResult() throws Exception {
        signedIn("service@example.com");
        List<Intent> responses = new ArrayList<>();
        // ApiService answers with an app-wide broadcast, so the receiver is registered on the app
        // context as not exported, not on the local manager.
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                responses.add(intent);
            }
        }, new IntentFilter(ApiService.API_RESPONSE_PROCESS_PURCHASE_INTENT), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The billing test hook yields one completed Purchase for the .10 credit product. Both
        // requests are built from it.
        Purchase purchase = BillingClient.completePurchaseForTesting(app, "com.thegrizzlylabs.geniusfax.fax.10", Purchase.PurchaseState.PURCHASED);
        ApiPurchase good = new ApiPurchase(purchase, null);
        // bad keeps the purchase but gets an unknown product id and a different purchase token, so
        // the server rejects it.
        ApiPurchase bad = new ApiPurchase(purchase, null);
        bad.productId = "com.thegrizzlylabs.geniusfax.unknown";
        bad.receipt.originalData = "{\"purchaseToken\":\"other\"}";

        // Requests are sent one at a time. expected is captured before each wait, so each loop
        // waits for exactly one new response, and responses stay in the order good, bad.
        for (ApiPurchase apiPurchase : List.of(good, bad)) {
            Intent intent = new Intent(app, ApiService.class)
                    .putExtra(ApiService.API_REQUEST_TYPE, ApiService.API_PROCESS_PURCHASE_INTENT)
                    .putExtra(ApiService.API_REQUEST_DATA, apiPurchase);
            Robolectric.buildService(ApiService.class, intent).create().startCommand(0, 1);
            int expected = responses.size() + 1;
            waitUntil(() -> responses.size() == expected);
        }

        // A success echoes the sent ApiPurchase as the body and grants 10 credits for the .10
        // product. A failure puts the server's error text in the body.
        assertTrue(responses.get(0).getBooleanExtra(ApiService.API_RESPONSE_SUCCESS_STATUS, false));
        assertEquals(good, responses.get(0).getSerializableExtra(ApiService.API_RESPONSE_BODY));
        assertEquals(10, server.findUser("service@example.com").credits);
        assertFalse(responses.get(1).getBooleanExtra(ApiService.API_RESPONSE_SUCCESS_STATUS, true));
        assertEquals("Unknown product com.thegrizzlylabs.geniusfax.unknown", responses.get(1).getStringExtra(ApiService.API_RESPONSE_BODY));
    }
}
