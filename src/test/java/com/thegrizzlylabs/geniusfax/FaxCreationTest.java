/*
 * Drives FaxCreationActivity end to end: importing documents from the picker or from share
 * intents, recipient entry with country formatting, number history and contacts, cover page
 * preview, sending, and the order in which send checks refuse. Each test signs in, sets credits by
 * buying or by editing the server's user record, then opens the activity through openWith.
 * openWith waits until the credit and country views are filled by background calls. Results are
 * read from views, toasts, the message dialog, started intents and the server's fax records. Test
 * files are written to the app's cache folder and handed over as file URIs.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.model.Document;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxCreationActivity;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListActivity;
import com.thegrizzlylabs.geniusfax.util.UserManager;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.FaxApiServer;

public class FaxCreationTest extends AppTest {

    /** A PDF of the given pages, or an image of the given format, in the app's cache. */
    private Uri file(String name, int pages) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The type comes from the text after the last dot, so "report.pdf" gives "pdf". A name
        // without a dot gives the whole name, since lastIndexOf returns -1.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (extension.equals("pdf")) {
            Files.write(file.toPath(), pdf(pages));
        } else if (extension.equals("txt")) {
            // Plain text is written only to test a format the app refuses.
            Files.write(file.toPath(), "text".getBytes());
        } else {
            // The page count is ignored for images. Each image is a blank 20 by 30 RGB picture in
            // the format named by the extension, such as jpg, jpeg, png or bmp.
            ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), extension, file);
        }
        return Uri.fromFile(file);
    }

    private FaxCreationActivity openWith(Intent intent) throws Exception {
        // setClass keeps the intent's action and extras but forces the component, so share intents
        // open this activity directly.
        FaxCreationActivity activity = start(FaxCreationActivity.class, intent.setClass(app, FaxCreationActivity.class));
        // Tests wait until both views have text, so checks that depend on credits or the selected
        // country never run against an unfilled screen.
        waitUntil(() -> text(activity, R.id.credit_view).length() > 0 && text(activity, R.id.country_view).length() > 0);
        return activity;
    }

    private static Intent share(Uri... uris) {
        // A single URI uses ACTION_SEND with one Parcelable stream. Several use
        // ACTION_SEND_MULTIPLE with an ArrayList, the two forms the platform uses for sharing. No
        // URIs falls through to the multiple form with an empty list.
        if (uris.length == 1) {
            return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0]);
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(uris)));
    }

    private static RecyclerView documents(Activity activity) {
        return activity.findViewById(R.id.document_list);
    }

    private static int documentCount(Activity activity) {
        RecyclerView.Adapter<?> adapter = documents(activity).getAdapter();
        // Before a list is shown the adapter can be null, which counts as zero documents.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static DialogFragment openPicker(FaxCreationActivity activity) {
        click(activity, R.id.add_document_button);
        // DialogFragment.show commits on the main looper, so the picker is only findable after the
        // looper runs.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("picker_dialog_fragment") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("picker_dialog_fragment");
    }

    @Test
    public void pickerImportsPdfAndImagesRefusesOthersAndListsThem() throws Exception {
        signedIn("docs@example.com");
        // Three credits against six imported pages makes the page count red. After the 3-page PDF
        // is deleted, 3 pages meet 3 credits and the text turns dark gray.
        server.findUser("docs@example.com").credits = 3;
        FaxCreationActivity activity = openWith(new Intent());

        DialogFragment picker = openPicker(activity);
        picker.getDialog().findViewById(R.id.file_picker_view).performClick();
        // The file option starts a chooser for a result, wrapping a GET_CONTENT intent that allows
        // several files.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(getContent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        // A multi-file pick comes back as ClipData. The PDF's 3 pages plus one page each for the
        // JPEG, PNG and BMP give the 4 documents and 6 pages asserted below.
        ClipData clip = ClipData.newRawUri("files", file("report.pdf", 3));
        clip.addItem(new ClipData.Item(file("photo.jpg", 1)));
        clip.addItem(new ClipData.Item(file("scan.png", 1)));
        clip.addItem(new ClipData.Item(file("old.bmp", 1)));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        waitUntil(() -> documentCount(activity) == 4);

        // The fax title defaults to the first document's name without its extension.
        assertEquals("report", text(activity, R.id.fax_title_view));
        assertEquals("6 pages (6 credits)", text(activity, R.id.page_count_view));
        assertEquals(app.getColor(R.color.red), ((TextView) activity.findViewById(R.id.page_count_view)).getCurrentTextColor());

        // A single pick comes back through setData rather than ClipData. The text file is refused
        // with a toast and the list stays at 4.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file("notes.txt", 1)));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_import_document, app.getString(R.string.error_unsupported_format)), ShadowToast.getTextOfLatestToast());
        assertEquals(4, documentCount(activity));

        // Position 0 is report.pdf, the 3-page document, since deleting it leaves 3 pages.
        RecyclerView.ViewHolder first = documents(activity).findViewHolderForAdapterPosition(0);
        first.itemView.performClick();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer receives a content URI under the app's FileProvider authority, not the file
        // URI that was imported.
        assertEquals("com.thegrizzlylabs.geniusfax.fileprovider", view.getData().getAuthority());
        first.itemView.findViewById(R.id.delete_document_icon).performClick();
        waitUntil(() -> documentCount(activity) == 3);
        // Clicking the removed row's delete icon again must not remove another document.
        first.itemView.findViewById(R.id.delete_document_icon).performClick();
        assertEquals(3, documentCount(activity));
        assertEquals("3 pages (3 credits)", text(activity, R.id.page_count_view));
        assertEquals(app.getColor(R.color.dark_gray), ((TextView) activity.findViewById(R.id.page_count_view)).getCurrentTextColor());
    }

    @Test
    public void scanOptionAsksTheScannerAppOrSaysItIsMissing() throws Exception {
        signedIn("scan@example.com");
        FaxCreationActivity activity = openWith(new Intent());
        // With activity checking on, starting an intent that no installed activity handles fails,
        // so the scanner option finds no app and shows the not-installed message.
        shadowOf(app).checkActivities(true);

        DialogFragment picker = openPicker(activity);
        picker.getDialog().findViewById(R.id.genius_scan_view).performClick();

        waitUntil(() -> shownMessage(activity) != null);
        assertEquals(app.getString(R.string.error_genius_scan_not_installed), shownMessage(activity));
    }

    @Test
    public void sharedFilesAreImported() throws Exception {
        signedIn("share@example.com");

        FaxCreationActivity single = openWith(share(file("one.pdf", 2)));
        waitUntil(() -> documentCount(single) == 1);
        // Each activity counts only its own documents: 1 page from a.pdf plus 1 from b.jpeg gives
        // 2 pages and 2 credits.
        FaxCreationActivity multiple = openWith(share(file("a.pdf", 1), file("b.jpeg", 1)));
        waitUntil(() -> documentCount(multiple) == 2);
        assertEquals("2 pages (2 credits)", text(multiple, R.id.page_count_view));
    }

    /** Answers the contact picker's query with one phone row. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, projection and selection, so any query gets the same single row
            // with number and display-name columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{"+33 1 42 68 53 00", "Paris Office"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used by these tests; the other operations report that nothing was
            // done.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void recipientCountryFormattingHistoryAndContacts() throws Exception {
        signedIn("recipient@example.com");
        // Seeds the activity's private number history as semicolon-separated international
        // numbers. commit() writes synchronously, before the activity reads it.
        app.getSharedPreferences("ui.fax.FaxCreationActivity", Context.MODE_PRIVATE).edit()
                .putString("PREF_NUMBERS_KEY", "+16502530000;+33142685300").commit();
        FaxCreationActivity activity = openWith(new Intent());
        TextView country = activity.findViewById(R.id.country_view);
        assertEquals("United States", country.getText().toString());

        AutoCompleteTextView number = activity.findViewById(R.id.recipient_number_view);
        number.setText("4155550123");
        // The view reformats as text is set: ten US digits become "(415) 555-0123".
        assertEquals("(415) 555-0123", number.getText().toString());
        ((Filterable) number.getAdapter()).getFilter().filter("650");
        // Filter.filter works on a background thread and posts its results to the main thread,
        // hence the wait. Only the first history entry contains "650".
        waitUntil(() -> number.getAdapter().getCount() == 1);
        assertEquals("+16502530000", number.getAdapter().getItem(0));

        number.setText("0142685300");
        click(activity, R.id.country_view);
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 of the country dialog's list is the entry the next assertion shows as France.
        countries.getListView().performItemClick(null, 3, 3);
        assertEquals("France", country.getText().toString());
        // Changing the country reformats the number already typed under the new country's rules.
        assertEquals("01 42 68 53 00", number.getText().toString());
        // Index 2 of the compound drawables is the end drawable, which is present once a country
        // is chosen.
        assertNotNull(country.getCompoundDrawables()[2]);

        click(activity, R.id.pick_contact);
        // Without READ_CONTACTS the first click only asks for the permission. The second click,
        // after the grant, starts the contact pick.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(activity, R.id.pick_contact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Registered under the contacts authority, so the app's query on the returned data URI
        // reaches ContactsProvider. It only has to be in place before the result is delivered.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("Paris Office", text(activity, R.id.recipient_name_view));
        // The country follows the picked number's +33 prefix.
        assertEquals("France", country.getText().toString());
    }

    @Test
    public void coverSwitchShowsTheCoverAndPreviewOpensItsPdf() throws Exception {
        signedIn("cover@example.com");
        // The 10-credit product is bought before sending.
        buy("com.thegrizzlylabs.geniusfax.fax.10", null);
        // The sender name and number go into the default preferences under the keys the cover page
        // reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_name_key), "Ada Sender")
                .putString(app.getString(R.string.pref_number_key), "+1 212 555 0100").commit();
        FaxCreationActivity activity = openWith(share(file("doc.pdf", 1)));
        waitUntil(() -> documentCount(activity) == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.cover_layout).getVisibility());

        click(activity, R.id.cover_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cover_layout).getVisibility());
        type(activity, R.id.recipient_number_view, "4155550123");
        type(activity, R.id.recipient_name_view, "Bob");
        type(activity, R.id.note_view, "Please sign");
        // The cover button writes cover.pdf to the external cache folder and opens a viewer on it.
        click(activity, R.id.cover_button);

        // A one-element array lets the lambda keep the intent it took, since nextStartedActivity
        // removes it.
        Intent[] view = new Intent[1];
        waitUntil(() -> (view[0] = nextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        String cover = new PDFTextStripper().getText(Loader.loadPDF(new File(activity.getExternalCacheDir(), "cover.pdf")));
        // The recipient is printed in international format, and the page count covers the one
        // shared PDF page.
        assertTrue(cover, cover.contains("From: Ada Sender +1 212 555 0100") && cover.contains("To: Bob +1 415-555-0123")
                && cover.contains("Pages: 1") && cover.contains("Please sign"));
    }

    @Test
    public void sendCreatesUploadsAndSendsTheFax() throws Exception {
        signedIn("send@example.com");
        buy("com.thegrizzlylabs.geniusfax.fax.10", null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        FaxCreationActivity activity = openWith(share(file("contract.pdf", 2), file("id.png", 1)));
        waitUntil(() -> documentCount(activity) == 2);
        type(activity, R.id.recipient_number_view, "4155550123");

        shadowOf(activity).clickMenuItem(R.id.menu_send);

        // Sending calls the server in the background; the activity finishes when done.
        waitUntil(activity::isFinishing);
        assertEquals(FaxListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        FaxApiServer.Fax fax = server.getFaxes("send@example.com").get(0);
        assertEquals("success", fax.status);
        // Extensions follow document order. Pages are 2 from the PDF plus 1 from the PNG, giving
        // 3.
        assertEquals(List.of("pdf", "png"), fax.extensions);
        assertEquals(3, fax.pages);
        assertEquals("+1 415-555-0123", fax.number);
        assertEquals("contract", fax.title);
        assertEquals(2, Loader.loadPDF(fax.files[0]).getNumberOfPages());
        assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(fax.files[1])));
        // The 10 credits bought minus 3 pages sent leaves 7.
        assertEquals(7, server.findUser("send@example.com").credits);
        File folder = app.getExternalFilesDir(null);
        // Originals are kept in the external files folder as the fax id for the first file and
        // id-1 for the second, each with its own extension.
        assertTrue(new File(folder, fax.id + ".pdf").exists() && new File(folder, fax.id + "-1.png").exists());
        // The sent number is stored in E.164 form at the front of the history.
        assertEquals("+14155550123", app.getSharedPreferences("ui.fax.FaxCreationActivity", Context.MODE_PRIVATE).getString("PREF_NUMBERS_KEY", null).split(";")[0]);
    }

    @Test
    public void sendChecksEachRuleInOrder() throws Exception {
        signedIn("rules@example.com");
        // One credit, so two pages later fail the credit rule.
        buy("com.thegrizzlylabs.geniusfax.fax.1", null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        FaxCreationActivity activity = openWith(new Intent());
        // The document is built directly and handed to onFilePicked, so no file import takes place
        // and the path need not exist.
        Document page = new Document(new File("page.pdf"), 1, FileType.PDF, "page");
        // 256 characters, over the limit for both the title and the recipient name.
        String longText = "x".repeat(256);

        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Each rule is met in turn before sending again, so every message below proves the rules
        // before it passed: no document, no recipient, title length, name length, number validity,
        // credits.
        assertEquals(app.getString(R.string.message_choose_file), ShadowToast.getTextOfLatestToast());
        activity.onFilePicked(List.of(page));
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.message_choose_recipient), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.recipient_number_view, "4155550123");
        type(activity, R.id.fax_title_view, longText);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.message_title_too_long), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.fax_title_view, "ok");
        type(activity, R.id.recipient_name_view, longText);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.message_recipient_name_too_long), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.recipient_name_view, "ok");
        type(activity, R.id.recipient_number_view, "12");
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // "12" is too short for the selected country. This rule shows a message dialog naming the
        // country, not a toast.
        assertEquals(app.getString(R.string.message_invalid_number_country, "United States"), shownMessage(activity));
        type(activity, R.id.recipient_number_view, "+");
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // A lone "+" fails the general number check instead of the country-specific one.
        assertEquals(app.getString(R.string.message_invalid_number), shownMessage(activity));
        // A second one-page document makes 2 pages against 1 credit.
        activity.onFilePicked(List.of(page));
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.message_not_enough_credits), ShadowToast.getTextOfLatestToast());
        // No refused attempt created a fax on the server.
        assertTrue(server.getFaxes("rules@example.com").isEmpty());

        // Credits that have not loaded yet count as none.
        server.stop();
        // With the server stopped and the saved user info removed, a new activity cannot load
        // credits.
        UserManager.removeUserInfo(app);
        // Clears the earlier toast, which has the same text, so the assertion reads only this
        // activity's toast.
        ShadowToast.reset();
        // Started directly, not through openWith, which would wait for credit text that never
        // comes.
        FaxCreationActivity unloaded = start(FaxCreationActivity.class);
        unloaded.onFilePicked(List.of(page));
        shadowOf(unloaded).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.message_not_enough_credits), ShadowToast.getTextOfLatestToast());
    }
}
