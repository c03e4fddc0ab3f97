/*
 * Hosts the sign-in layout under a toolbar titled with the log-in string, with an up arrow. The
 * options menu comes from MenuHelper's shared items, tinted orange. Pressing the up arrow closes
 * this activity.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.thegrizzlylabs.common.ui.InsetEdge;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.geniusfax.util.MenuHelper;

public class SigninActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge mode is turned on before the layout is set, with insets kept on the sides
        // and bottom only.
        EdgeToEdgeHelperKt.enableGFEdgeToEdge(this, InsetEdge.SidesAndBottom);

        setContentView(R.layout.signin_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setTitle(R.string.button_log_in);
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
        // Shared menu items are handled first; anything MenuHelper does not claim falls through to
        // the switch.
        if (MenuHelper.handleCommonOptionsMenu(this, item)) return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes this activity, returning to whichever activity started it
                // rather than to a fixed parent.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
