/*
 * Welcome screen for signed-out users: a pager of intro pages with tab indicators, plus buttons
 * that open the sign-in and sign-up activities. In both onCreate and onResume, a signed-in user is
 * sent to the fax list and this activity finishes. Because of the onResume check, coming back
 * after a successful sign-in or sign-up leads straight to the fax list. It also starts the country
 * list setup when it is created.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.thegrizzlylabs.common.ui.InsetEdge;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.databinding.WelcomeActivityBinding;
import com.thegrizzlylabs.geniusfax.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.geniusfax.ui.fax.FaxListActivity;
import com.thegrizzlylabs.geniusfax.util.CountryManager;
import com.thegrizzlylabs.geniusfax.util.LoginManager;
import com.thegrizzlylabs.geniusfax.util.MenuHelper;

public class WelcomeActivity extends AppCompatActivity {

    private WelcomeActivityBinding binding;

    /**
     * Built in onCreate from the welcome text and image array resources.
     */
    PagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insets are applied on all edges, unlike the sign-in and sign-up screens, which exclude
        // the top.
        EdgeToEdgeHelperKt.enableGFEdgeToEdge(this, InsetEdge.All);

        // finish() does not stop onCreate, so the rest of this method still runs even when the
        // user is redirected.
        checkIfUserConnected();

        binding = WelcomeActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager with the sections adapter.
        binding.viewPager.setAdapter(pagerAdapter);

        // Add listeners to buttons
        binding.signinButton.setOnClickListener(this::onButtonClick);
        // Both buttons share one handler, which tells them apart by comparing the clicked view.
        binding.signupButton.setOnClickListener(this::onButtonClick);

        // Custom tabs
        binding.tabLayout.setupWithViewPager(binding.viewPager);

        // The CountryManager is constructed with a null second argument and only asked to
        // initialize its country list.
        new CountryManager(this, null).initializeCountryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a token saved by sign-in or sign-up is noticed
        // here.
        checkIfUserConnected();
    }

    /**
     * Check if user is already logged, and switch to FaxListActivity if it is the case
     */
    private void checkIfUserConnected() {
        if (LoginManager.isUserConnected(this)) {
            Intent intent = new Intent(this, FaxListActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Callback for buttons
     *
     * @param view The clicked button
     */
    private void onButtonClick(View view) {
        //Figure out which button was clicked
        if (binding.signupButton.equals(view)) {
            Intent i = new Intent(this, SignupActivity.class);
            startActivity(i);
        } else if (binding.signinButton.equals(view)) {
            Intent i = new Intent(this, SigninActivity.class);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuHelper.addCommonOptionsMenu(getMenuInflater(), menu);
        MenuHelper.colorMenuItems(this, menu, R.color.orange);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MenuHelper.handleCommonOptionsMenu(this, item)) return true;
        // Only MenuHelper's shared items are handled; unlike the sign-in and sign-up screens,
        // there is no up-button case.
        return super.onOptionsItemSelected(item);
    }


}
