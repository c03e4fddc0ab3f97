/*
 * Drives FaxDetailsActivity for sent and received faxes: shown fields, which menu items appear for
 * each direction, opening the document and receipt, refresh, send again, delete, spam report and
 * print. sentFax creates a one-page fax through the app's API service, uploads the PDF with a
 * plain OkHttp PUT to the returned upload URL, marks it uploaded and writes the original where the
 * model says the app keeps it. Received faxes come from the server delivering a PDF to the number
 * a subscription gave the user. Results are read from views, the toolbar menu, started intents and
 * the server's records.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeniusFaxService;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxCreationActivity;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxDetailsActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FaxDetailsTest extends AppTest {

    /** A one-page fax sent through the API, with its original kept where the app keeps it. */
    private Fax sentFax() throws Exception {
        // Credits are bought first so the fax can be created.
        buy("com.thegrizzlylabs.geniusfax.fax.10", null);
        GeniusFaxService service = ApiUtil.createService(app);
        Fax fax = new Fax();
        fax.number = "+1 415-555-0123";
        fax.recipientName = "Bob";
        fax.title = "Contract";
        fax.pageNumber = 1;
        fax.fileTypes = List.of(FileType.PDF);
        // The server's answer carries the id and upload URLs, so the local object is replaced by
        // it.
        fax = service.createFax(fax).execute().body().fax;
        byte[] document = pdf(1);
        // A separate OkHttpClient sends the bytes straight to the upload URL, not through the
        // app's service. close() releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(fax.uploadUrls.get(0))
                .put(RequestBody.create(document, MediaType.parse("application/pdf"))).build()).execute().close();
        fax.status = FaxStatus.UPLOADED;
        // The returned fax reflects the server's status after the upload, which the details screen
        // shows as success.
        fax = service.updateFax(fax, fax.id).execute().body().fax;
        // Writes the original bytes to the first path the app expects, so the document view has a
        // local file.
        Files.write(fax.getOriginalDocuments(app).get(0).toPath(), document);
        return fax;
    }

    private static FaxDetailsActivity open(Context context, Fax fax) {
        // The fax travels as a serializable extra under INTENT_FAX_KEY.
        return start(FaxDetailsActivity.class, new Intent(context, FaxDetailsActivity.class).putExtra(FaxDetailsActivity.INTENT_FAX_KEY, fax));
    }

    private static Menu menu(FaxDetailsActivity activity) {
        // The menu is read from the toolbar, where the activity puts its items.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static Intent awaitStartedActivity() {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = nextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void sentFaxShowsItsDetailsDocumentAndReceipt() throws Exception {
        signedIn("details@example.com");
        Fax fax = sentFax();
        // Summer time is in force in Sydney at the fax's date (2026-12-16 00:21 UTC).
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        // The local copy and the server's record get the same date, so the refresh later in this
        // test keeps it.
        fax.date = server.getFaxes("details@example.com").get(0).date = new Date(1797380460000L);

        FaxDetailsActivity activity = open(app, fax);

        assertEquals("Contract", text(activity, R.id.title_view));
        assertEquals("Bob", text(activity, R.id.name_view));
        assertEquals("+1 415-555-0123", text(activity, R.id.fax_number_view));
        assertEquals("1 page", text(activity, R.id.page_count_view));
        // Compared with the model's own long format, not a fixed string, so it follows the default
        // zone set above.
        assertEquals(fax.getLongFormattedDate(), text(activity, R.id.date_view));
        assertEquals(app.getString(R.string.message_status_success), text(activity, R.id.status_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmation_receipt_line).getVisibility());
        assertTrue(menu(activity).findItem(R.id.menu_delete).isVisible());
        assertTrue(menu(activity).findItem(R.id.menu_send_again).isVisible());
        assertFalse(menu(activity).findItem(R.id.menu_print).isVisible());
        assertFalse(menu(activity).findItem(R.id.menu_report_spam).isVisible());
        // Opening a successful sent fax records a rater prompt version in the package's rater
        // preferences.
        assertEquals("1.9.0", app.getSharedPreferences(app.getPackageName() + ".rater", 0).getString("PREF_LAST_VERSION_PROMPT", null));

        click(activity, R.id.document_button);
        assertEquals(Intent.ACTION_VIEW, awaitStartedActivity().getAction());
        assertEquals(1, Loader.loadPDF(fax.getFinalDocument(app)).getNumberOfPages());
        click(activity, R.id.confirmation_receipt_button);
        assertEquals(Intent.ACTION_VIEW, awaitStartedActivity().getAction());
        String receipt = new PDFTextStripper().getText(Loader.loadPDF(fax.getReceiptConfirmation(app)));
        assertTrue(receipt, receipt.contains("Number: +1 415-555-0123") && receipt.contains("Status: success"));
        // The receipt prints the time in the default zone with its offset, which is why the zone
        // is set here and reset in stopHost.
        assertTrue(receipt, receipt.contains("Time: 2026-12-16 11:21 UTC+11:00"));

        // Only the server record changes; the refresh reloads it in the background, hence the
        // wait.
        server.getFaxes("details@example.com").get(0).title = "Renamed";
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> text(activity, R.id.title_view).equals("Renamed"));

        shadowOf(activity).clickMenuItem(R.id.menu_send_again);
        Intent again = nextStartedActivity();
        assertEquals(FaxCreationActivity.class.getName(), again.getComponent().getClassName());
        // Send again opens the creation screen with the refreshed fax and finishes this one.
        assertEquals("Renamed", ((Fax) again.getSerializableExtra(FaxCreationActivity.SEND_AGAIN_FAX_KEY)).title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenDeletesTheFax() throws Exception {
        signedIn("delete@example.com");
        FaxDetailsActivity activity = open(app, sentFax());

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil(activity::isFinishing);
        assertTrue(server.getFaxes("delete@example.com").isEmpty());
    }

    @Test
    public void receivedFaxCanBeReportedAsSpamAndPrinted() throws Exception {
        signedIn("receiver@example.com");
        // The subscription with an area code gives the user a fax number for receiveFax.
        buy("com.thegrizzlylabs.geniusfax.subscription.month.1", "415");
        buy("com.thegrizzlylabs.geniusfax.fax.1", null);
        String number = server.findUser("receiver@example.com").faxNumber;
        server.receiveFax(number, "+33142685300", pdf(1));
        // The received fax is fetched through the list API, as the app sees it.
        Fax fax = ApiUtil.createService(app).getFaxList().execute().body().faxes.get(0);

        FaxDetailsActivity activity = open(app, fax);

        // With no recipient name the name view is hidden, and the sender number is shown in
        // international format.
        assertEquals(View.GONE, activity.findViewById(R.id.name_view).getVisibility());
        assertEquals("+33 1 42 68 53 00", text(activity, R.id.fax_number_view));
        assertEquals(app.getString(R.string.message_status_received), text(activity, R.id.status_message));
        assertEquals(View.GONE, activity.findViewById(R.id.confirmation_receipt_line).getVisibility());
        assertTrue(menu(activity).findItem(R.id.menu_print).isVisible());
        assertFalse(menu(activity).findItem(R.id.menu_send_again).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_report_spam);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.getString(R.string.message_report_spam_success).equals(shownMessage(activity)));
        assertTrue(server.getFaxes("receiver@example.com").get(0).isSpam);

        shadowOf(activity).clickMenuItem(R.id.menu_print);
        // Printing downloads the final document under a progress dialog, so the wait needs both
        // the file and the dialog gone.
        waitUntil(() -> fax.getFinalDocument(app).exists() && activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_tag") == null);
        // No download error replaced the last message.
        assertEquals(app.getString(R.string.message_report_spam_success), shownMessage(activity));
    }
}
