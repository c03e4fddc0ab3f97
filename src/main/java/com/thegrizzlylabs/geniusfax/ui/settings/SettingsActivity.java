/*
 * Calls enableGFEdgeToEdge, shows settings_activity and makes its toolbar the action bar. Menu
 * items go first to the shared MenuHelper handler, and the up arrow closes the screen.
 */
package com.thegrizzlylabs.geniusfax.ui.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.geniusfax.util.MenuHelper;

/**
 * Hosts the settings screen under a toolbar with an up button.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelperKt.enableGFEdgeToEdge(this);

        setContentView(R.layout.settings_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, which makes the toolbar the action bar these calls
        // configure.
        getSupportActionBar().setTitle(R.string.menu_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuHelper.addCommonOptionsMenu(getMenuInflater(), menu);
        MenuHelper.colorMenuItems(this, menu, R.color.orange);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared handler gets the first say; anything it doesn't claim falls to the up-arrow
        // check and then to the default handling.
        if (MenuHelper.handleCommonOptionsMenu(this, item)) return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
