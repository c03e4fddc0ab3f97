package com.thegrizzlylabs.geniusfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListActivity;
import com.thegrizzlylabs.geniusfax.ui.welcome.SigninActivity;
import com.thegrizzlylabs.geniusfax.ui.welcome.SignupActivity;
import com.thegrizzlylabs.geniusfax.ui.welcome.WelcomeActivity;

import org.junit.Test;

import java.nio.file.Files;

public class WelcomeTest extends AppTest {

    @Test
    public void startInitializesLoggingAndKeepsADebugId() throws Exception {
        LogUtil.log("WelcomeTest", "hello file log");

        String log = new String(Files.readAllBytes(LogUtil.INSTANCE.getLogFile(app).toPath()));
        assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d [\\d:.]+ INFO  WelcomeTest - hello file log\n.*"));
        String debugId = PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_DEBUG_ID_KEY", null);
        assertEquals(8, debugId.length());
    }

    @Test
    public void welcomeShowsItsPagesAndOpensSignInAndSignUp() {
        WelcomeActivity activity = start(WelcomeActivity.class);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getTabCount());
        click(activity, R.id.signin_button);
        assertEquals(SigninActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        click(activity, R.id.signup_button);
        assertEquals(SignupActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        waitUntil(() -> app.getSharedPreferences("PREF_COUNTRIES", Context.MODE_PRIVATE).contains("PREF_COUNTRIES_KEY"));
        assertTrue(app.getSharedPreferences("PREF_COUNTRIES", Context.MODE_PRIVATE).getString("PREF_COUNTRIES_KEY", "").contains("\"code\":\"FR\""));
    }

    @Test
    public void signedInUserGoesStraightToTheFaxList() throws Exception {
        signedIn("welcome@example.com");

        WelcomeActivity activity = start(WelcomeActivity.class);

        Intent next = nextStartedActivity();
        assertEquals(FaxListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
