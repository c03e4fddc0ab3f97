/*
 * Base class for Robolectric tests that boot the real application, point it at a fax API server
 * started for each test, and drive activities through their views. Before each test it marks
 * external storage as mounted, empties FileProvider's static path cache and starts the server.
 * After each test it restores the default time zone and stops the server. Subclasses sign in and
 * buy through the app's own API client, then start activities and use waitUntil or settle to pump
 * the main looper while background calls return. Small helpers read views, the message dialog and
 * the next started intent.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.model.ApiLoginInfo;
import com.thegrizzlylabs.geniusfax.api.model.ApiPurchase;
import com.thegrizzlylabs.geniusfax.util.LoginManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.AndroidHost;
import stubs.FaxApiServer;

/**
 * Runs the app as Android would (manifest, GeniusFaxApplication) against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Robolectric's application for the current test, set again in startHost before anything else
     * uses it.
     */
    protected Application app;
    /**
     * Created in startHost and stopped in stopHost; tests read and change its users and faxes
     * directly.
     */
    protected FaxApiServer server;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own folders, but FileProvider keeps the first ones it saw in the process.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null instance.
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        server = AndroidHost.startApiServer(app);
    }

    @After
    public void stopHost() {
        // Passing null makes the JVM work out its own default zone again, which undoes tests that
        // set a zone for date formatting.
        TimeZone.setDefault(null);
        // A test may already have stopped the server, and a second stop throws
        // IllegalStateException, so that case is swallowed.
        try {
            server.stop();
        } catch (IllegalStateException alreadyStopped) {
            // A test stopped it to cut the app off.
        }
    }

    /** Lets the main thread run until the condition holds, as background work comes back. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 15-second deadline uses the wall clock, because the background threads being waited
        // on run in real time, not on Robolectric's paused clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the paused main looper by 10 ms of simulated time, which runs posted and
            // due delayed tasks so that callbacks posted by background threads are delivered
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition was false, so a condition that becomes true at the
            // last pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real sleep gives background threads time to finish and post to the main thread
                // before the next idle pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Ten rounds of one looper pass (the always-true condition returns at once) plus 30 ms of real
     * sleep, at least 300 ms in all. It suits work that has no condition to wait for.
     */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            waitUntil(() -> true);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs up through the app's API client and keeps the token, as the sign-up screen does. */
    protected void signedIn(String login) throws Exception {
        // execute() runs the call synchronously on the test thread; the account uses a fixed
        // password.
        String token = ApiUtil.createService(app).signup(new ApiLoginInfo(login, "secret1")).execute().body().getToken();
        LoginManager.saveToken(app, token);
    }

    /** Buys a product through the billing stand-in and sends the purchase, as the app does. */
    protected void buy(String productId, String areaCode) throws Exception {
        Purchase purchase = BillingClient.completePurchaseForTesting(app, productId, Purchase.PurchaseState.PURCHASED);
        // The area code is null for one-off fax products, and a subscription purchase passes one.
        // The response is not checked here.
        ApiUtil.createService(app).createPurchase(new ApiPurchase(purchase, areaCode)).execute();
    }

    /**
     * The pages are blank and use PDPage's default size. Zero pages gives a valid document with no
     * pages. The document is closed by try-with-resources after its bytes are copied out.
     */
    protected static byte[] pdf(int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs the activity through create, start, resume and visible. The controller is
        // dropped, so tests never pause or destroy the activity.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        // The default intent only names the activity, with no action or extras.
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /**
     * Throws ClassCastException if the view is not an EditText. setText fires the view's text
     * watchers, so formatting happens at once.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // The click listener runs synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the app's message dialog, or null when none is shown. */
    protected static String shownMessage(FragmentActivity activity) {
        return shownMessage(activity.getSupportFragmentManager());
    }

    protected static String shownMessage(Fragment fragment) {
        // Dialogs shown from a fragment live in its child manager, not the activity's.
        return shownMessage(fragment.getChildFragmentManager());
    }

    private static String shownMessage(FragmentManager fragmentManager) {
        // The cast assumes whatever holds this tag is a DialogFragment.
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(DialogHelpers.MESSAGE_DIALOG_TAG);
        // The fragment can be found before its Dialog exists, or after it is gone; both cases
        // count as no message.
        if (dialog == null || dialog.getDialog() == null) {
            return null;
        }
        // The standard alert layout puts its message in android.R.id.message.
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    protected static Intent nextStartedActivity() {
        // Robolectric removes the intent it returns, so each call gives the next one in start
        // order, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
