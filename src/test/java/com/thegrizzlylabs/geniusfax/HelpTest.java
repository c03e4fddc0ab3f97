/*
 * Tests the support features: the help menu opening the Beacon screen with app-specific settings,
 * the web help activity that loads docs and routes links, the email app chooser, and background
 * file import. Small helper types supply what the library code needs. Article gives a helper both
 * article ids, DocsActivity gives HelpActivity its URL and support addresses, and request builds a
 * WebView request. Result implements a Kotlin continuation, so that suspend-style callbacks can be
 * awaited from Java with waitUntil.
 */
package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.ui.BeaconActivity;
import com.thegrizzlylabs.common.EmailAppChooser;
import com.thegrizzlylabs.common.GitbookSupportHelper;
import com.thegrizzlylabs.common.HelpActivity;
import com.thegrizzlylabs.common.ImportFileTask;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.common.MelviNiaSupportHelper;
import com.thegrizzlylabs.common.SupportHelper;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListActivity;
import com.thegrizzlylabs.geniusfax.ui.welcome.WelcomeActivity;
import com.thegrizzlylabs.geniusfax.util.UserManager;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class HelpTest extends AppTest {

    /**
     * Builds the BeaconActivity for an intent and returns the text of the first child of its
     * content view. The tests match only its ending or fragments of it, which shows which Beacon
     * page the intent picked.
     */
    private static String screen(Intent intent) {
        BeaconActivity beacon = Robolectric.buildActivity(BeaconActivity.class, intent).setup().get();
        ViewGroup content = beacon.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void helpMenuOpensTheBeaconWithTheAppConfiguration() throws Exception {
        signedIn("help@example.com");
        // The test waits for PREF_USER_KEY to appear in PREF_USER, so the stored user is in place
        // before the help screen opens.
        new UserManager(app, null).updateUserInfo();
        waitUntil(() -> app.getSharedPreferences("PREF_USER", 0).contains("PREF_USER_KEY"));
        // A log line is written first, so the log file exists for the attachment checks below.
        LogUtil.log("HelpTest", "a line for the support team");
        FaxListActivity activity = start(FaxListActivity.class);

        shadowOf(activity).clickMenuItem(R.id.menu_help);

        Intent help = nextStartedActivity();
        // Opening help sets the Beacon statics: the app id, the signed-in email, the colour, the
        // docs flag, the log file as the single attachment, and an app name and version line in
        // the message.
        assertEquals(BeaconActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("HELP_SCOUT_APP_ID", Beacon.getBeaconId());
        assertEquals("help@example.com", Beacon.getEmail());
        assertEquals("#EEEEEE", Beacon.getConfigOverrides().color);
        assertTrue(Beacon.getConfigOverrides().docsEnabled);
        assertEquals(List.of(Uri.fromFile(LogUtil.INSTANCE.getLogFile(app)).toString()), Beacon.getPreFilledForm().attachments);
        assertTrue(Beacon.getPreFilledForm().message.contains("Genius Fax 1.9.0"));
        assertTrue(screen(help).endsWith("Help"));

        // The Melvinia helper opens an article by its melviniaId ("article-7"), and its contact
        // form carries the one log attachment.
        SupportHelper helper = new MelviNiaSupportHelper(activity, config());
        helper.openHelp(new Article("article-7", "guides/send"));
        assertTrue(screen(nextStartedActivity()).endsWith("Article article-7"));
        helper.openContactUsForm();
        String contact = screen(nextStartedActivity());
        assertTrue(contact, contact.contains("Contact us") && contact.endsWith("1 attachment(s)"));
    }

    @Test
    public void everyScreenHasTheHelpMenu() {
        WelcomeActivity activity = start(WelcomeActivity.class);

        // The welcome screen's theme gives it the app bar that holds its Help item.
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Genius Fax", bar.getTitle().toString());
        // performIdentifierAction returns true only when the menu handled the Help item.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_help, 0));

        assertEquals(BeaconActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // No account is signed in on this screen, so Beacon opens with no email.
        assertNull(Beacon.getEmail());
    }

    /**
     * One shared configuration: only the first argument and the docs title are non-null, with 0 as
     * the last value.
     */
    private static SupportHelper.Configuration config() {
        return new SupportHelper.Configuration("id", null, null, null, "Docs 1.0", null, 0);
    }

    /**
     * Carries both ids, so the same object works with either helper: melviniaId for the Melvinia
     * helper and gitbookPath for the Gitbook one.
     */
    static class Article implements SupportHelper.Article {
        private final String melviniaId;
        private final String gitbookPath;

        Article(String melviniaId, String gitbookPath) {
            this.melviniaId = melviniaId;
            this.gitbookPath = gitbookPath;
        }

        @NotNull
        @Override
        public String getMelviniaId() {
            return melviniaId;
        }

        @NotNull
        @Override
        public String getGitbookPath() {
            return gitbookPath;
        }
    }

    /**
     * A concrete HelpActivity for the tests. Its helper launches this same class, getBaseUrl is
     * the prefix of every URL it loads, and its address list decides which mailto link opens the
     * contact screen.
     */
    public static class DocsActivity extends HelpActivity {
        @NotNull
        @Override
        protected SupportHelper getSupportHelper() {
            return new GitbookSupportHelper(this, config(), DocsActivity.class);
        }

        @NotNull
        @Override
        protected String getBaseUrl() {
            return "https://docs.example.com/app";
        }

        @NotNull
        @Override
        protected List<String> getSupportEmailAddresses() {
            return List.of("support@example.com");
        }
    }

    /**
     * A main-frame GET request with a gesture, which is enough for shouldOverrideUrlLoading to
     * read the URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void helpActivityOpensSearchOrArticleInjectsItsScriptAndRoutesLinks() throws Exception {
        GitbookSupportHelper helper = new GitbookSupportHelper(start(WelcomeActivity.class), config(), DocsActivity.class);
        // openHelp(null) asks for the search page; passing an article asks for that article's
        // gitbook path.
        helper.openHelp(null);
        Intent search = nextStartedActivity();
        helper.openHelp(new Article("7", "guides/send"));
        Intent article = nextStartedActivity();

        DocsActivity searchPage = Robolectric.buildActivity(DocsActivity.class, search).setup().get();
        // Search loads the base URL with an empty q parameter, while an article appends its path
        // to the base, giving ".../app/guides/send".
        assertEquals("https://docs.example.com/app?q=", shadowOf((WebView) searchPage.findViewById(com.thegrizzlylabs.common.R.id.web_view)).getLastLoadedUrl());
        DocsActivity articlePage = Robolectric.buildActivity(DocsActivity.class, article).setup().get();
        WebView webView = articlePage.findViewById(com.thegrizzlylabs.common.R.id.web_view);
        assertEquals("https://docs.example.com/app/guides/send", shadowOf(webView).getLastLoadedUrl());

        // Finishing a page must evaluate the library's raw gitbook script exactly as stored.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://docs.example.com/app/guides/send");
        String script = new String(app.getResources().openRawResource(com.thegrizzlylabs.common.R.raw.gitbook).readAllBytes());
        assertEquals(script, shadowOf(webView).getLastEvaluatedJavascript());
        // Links under the base URL stay in the WebView (false). A mailto to the support address
        // opens the Beacon screen. Any other host is started as an intent with that URL as its
        // data.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://docs.example.com/app/other")));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("mailto:support@example.com")));
        assertEquals(BeaconActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://elsewhere.example.org/")));
        assertEquals(Uri.parse("https://elsewhere.example.org/"), nextStartedActivity().getData());
    }

    /**
     * value keeps whatever resumeWith received, which the test reads directly as the chosen
     * ActivityInfo or null. resumed lets waitUntil tell that the call has finished.
     */
    private static class Result<T> implements Continuation<T> {
        Object value;
        boolean resumed;

        @NotNull
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(@NotNull Object result) {
            value = result;
            resumed = true;
        }
    }

    @Test
    public void emailAppChooserReturnsThePickedAppOrSaysThereIsNone() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        EmailAppChooser chooser = new EmailAppChooser(activity);
        Result<ActivityInfo> none = new Result<>();
        // With no mailto handler, the chooser shows the no-email-app message. Cancelling that
        // dialog resumes the continuation with null.
        chooser.chooseEmailApp("Contact us with", none);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_no_email_app), ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
        empty.cancel();
        waitUntil(() -> none.resumed);
        assertNull(none.value);

        // Registering one activity with a SENDTO filter on the mailto scheme gives the chooser
        // exactly one app to list.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        Result<ActivityInfo> result = new Result<>();
        chooser.chooseEmailApp("Contact us with", result);
        // The app list is found inside the dialog's decor view. Clicking its first row must resume
        // with that app's ActivityInfo.
        ListView apps = findListView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);

        assertEquals("org.example.mail.Compose", ((ActivityInfo) result.value).name);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void importFileTaskCopiesAContentUriInTheBackground() throws Exception {
        Uri uri = Uri.parse("content://org.example.files/doc/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("fax body".getBytes()));
        File out = new File(app.getCacheDir(), "imported.pdf");
        List<Boolean> results = new ArrayList<>();

        // results::add is the callback. The task works in the background, so the test waits for
        // each result before starting the next task.
        new ImportFileTask(app, results::add, out).execute(uri);
        waitUntil(() -> results.size() == 1);
        // Two uris in one call make the task report false, while the file still holds the bytes
        // from the first copy.
        new ImportFileTask(app, results::add, out).execute(uri, uri);
        waitUntil(() -> results.size() == 2);

        assertEquals(List.of(true, false), results);
        assertEquals("fax body", new String(Files.readAllBytes(out.toPath())));
    }
}
