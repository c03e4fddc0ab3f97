package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.common.FileHelpers;
import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.common.Rater;
import com.thegrizzlylabs.common.permission.Permission;
import com.thegrizzlylabs.common.permission.PermissionManager;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.ui.welcome.WelcomeActivity;
import com.thegrizzlylabs.geniusfax.util.FaxListManager;
import com.thegrizzlylabs.geniusfax.util.GFFileHelpers;
import com.thegrizzlylabs.geniusfax.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class RulesTest extends AppTest {

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void faxDocumentsAreNamedAfterTheFaxId() throws Exception {
        File folder = GFFileHelpers.getStorageFolder(app);
        for (String name : List.of("42.pdf", "42-10.jpg", "42-2.png", "420.pdf", "42_final.pdf", "7.pdf")) {
            Files.write(new File(folder, name).toPath(), new byte[]{1});
        }
        Fax fax = new Fax();
        fax.id = 42;

        assertEquals(List.of("42.pdf", "42-2.png", "42-10.jpg"), names(fax.getOriginalDocuments(app)));
        fax.fileTypes = List.of(FileType.PDF, FileType.PNG);
        assertEquals(List.of("42.pdf", "42-1.png"), names(fax.getOriginalDocuments(app)));
        assertEquals("42_final.pdf", fax.getFinalDocument(app).getName());
    }

    @Test
    public void fileNamesKeepTheirDotRules() {
        assertEquals(".pdf", FileHelpers.getFileExtension("a.b.pdf"));
        assertNull(FileHelpers.getFileExtension(".profile"));
        assertEquals("scan", FileHelpers.getFileNameWithoutExtension("a/scan.pdf"));
        assertEquals(".env", FileHelpers.getFileNameWithoutExtension(".env"));
        assertEquals("a", FileHelpers.getFileNameWithoutExtension("a.b"));
    }

    @Test
    public void faxListAndUserAreCachedAndRefreshedOnlyWithoutCache() throws Exception {
        signedIn("cache@example.com");
        FaxListManager faxes = new FaxListManager(app, null);
        UserManager users = new UserManager(app, null);

        assertNull(faxes.getFaxList());
        assertNull(users.getUserInfo());
        waitUntil(() -> new File(app.getFilesDir(), "fax_list").exists() && users.getUserInfo() != null);
        assertEquals(0, faxes.getFaxList().size());
        assertEquals("cache@example.com", users.getUserInfo().login);

        // A reply without a list leaves the cache as it is.
        HttpServer noList = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noList.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noList.start();
        ApiUtil.DEFAULT_API_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + noList.getAddress().getPort() + "/";
        faxes.updateFaxList();
        settle();
        noList.stop(0);
        assertEquals(0, faxes.getFaxList().size());

        Files.write(new File(app.getFilesDir(), "fax_list").toPath(), "{not json".getBytes());
        assertNull(faxes.getFaxList());
        UserManager.removeUserInfo(app);
        FaxListManager.removeFaxList(app);
        assertFalse(new File(app.getFilesDir(), "fax_list").exists());
    }

    @Test
    public void logLinesBelowTheMinimumLevelAreDropped() throws Exception {
        try {
            LogUtil.trace("Rules", "trace line");
            LogUtil.debug("Rules", "debug line");
            LogUtil.INSTANCE.setMinimumLogLevel(LogUtil.Level.Warn);
            LogUtil.info("Rules", "info line");
            LogUtil.error("Rules", "error line");
        } finally {
            LogUtil.INSTANCE.setMinimumLogLevel(LogUtil.Level.Debug);
        }

        String log = new String(Files.readAllBytes(LogUtil.INSTANCE.getLogFile(app).toPath()));
        assertFalse(log.contains("trace line"));
        assertTrue(log.contains("DEBUG Rules - debug line"));
        assertFalse(log.contains("info line"));
        assertTrue(log.contains("ERROR Rules - error line"));
    }

    @Test
    public void raterPromptsOnlyForANewVersionAfterSixtyDays() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".rater", 0);
        long day = 24 * 60 * 60 * 1000L;

        new Rater().promptIfAllCriteriaMet(activity);
        long firstPrompt = prefs.getLong("PREF_LAST_DATE_PROMPT", 0);
        assertEquals("1.9.0", prefs.getString("PREF_LAST_VERSION_PROMPT", null));

        prefs.edit().putString("PREF_LAST_VERSION_PROMPT", "1.8.0").putLong("PREF_LAST_DATE_PROMPT", firstPrompt - 59 * day).commit();
        new Rater().promptIfAllCriteriaMet(activity);
        assertEquals("1.8.0", prefs.getString("PREF_LAST_VERSION_PROMPT", null));

        prefs.edit().putString("PREF_LAST_VERSION_PROMPT", "1.9.0").putLong("PREF_LAST_DATE_PROMPT", firstPrompt - 61 * day).commit();
        new Rater().promptIfAllCriteriaMet(activity);
        assertEquals(firstPrompt - 61 * day, prefs.getLong("PREF_LAST_DATE_PROMPT", 0));

        prefs.edit().putString("PREF_LAST_VERSION_PROMPT", "1.8.0").commit();
        new Rater().promptIfAllCriteriaMet(activity);
        assertEquals("1.9.0", prefs.getString("PREF_LAST_VERSION_PROMPT", null));
        assertNotEquals(firstPrompt - 61 * day, prefs.getLong("PREF_LAST_DATE_PROMPT", 0));
    }

    @Test
    public void permissionIsRequestedOnceWhilePendingAndNotWhenGranted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        List<Boolean> results = new ArrayList<>();
        PermissionManager manager = new PermissionManager(activity, new Permission(Manifest.permission.READ_CONTACTS, R.string.error_contact_permission_denied),
                granted -> {
                    results.add(granted);
                    return Unit.INSTANCE;
                });
        assertFalse(manager.checkPermissionGrantedAndRequestIfNeeded());
        Object request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertFalse(manager.checkPermissionGrantedAndRequestIfNeeded());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(manager.checkPermissionGrantedAndRequestIfNeeded());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(results.isEmpty());

        // A fragment builds its manager before it is attached; the activity is looked up later.
        ContactsFragment fragment = new ContactsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "contacts").commitNow();
        assertTrue(fragment.contacts.isPermissionGranted());
    }

    public static class ContactsFragment extends Fragment {
        final PermissionManager contacts = new PermissionManager(this,
                new Permission(Manifest.permission.READ_CONTACTS, R.string.error_contact_permission_denied), granted -> Unit.INSTANCE);
    }

    @Test
    public void progressShownThroughAFragmentIsHiddenOnlyThroughIt() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);

        DialogHelpers.showProgressDialog(page, R.string.progress_login);
        DialogHelpers.hideProgressDialog(activity);
        settle();
        assertNotNull(page.getChildFragmentManager().findFragmentByTag(DialogHelpers.PROGRESS_DIALOG_TAG));
        DialogHelpers.hideProgressDialog(page);
        settle();
        assertNull(page.getChildFragmentManager().findFragmentByTag(DialogHelpers.PROGRESS_DIALOG_TAG));
    }
}
