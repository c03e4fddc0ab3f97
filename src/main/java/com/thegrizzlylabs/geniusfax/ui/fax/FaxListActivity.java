/*
 * Main screen: hosts the fax list and user info fragments, starts fax creation from the floating
 * button, and registers the device for notifications. Both fragments refresh when a local refresh
 * broadcast arrives or the refresh menu item is chosen, and earlier notifications are cleared each
 * time the screen resumes.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.databinding.FaxListActivityBinding;
import com.thegrizzlylabs.geniusfax.notif.NotifHelper;
import com.thegrizzlylabs.geniusfax.notif.NotifIntentService;
import com.thegrizzlylabs.geniusfax.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.geniusfax.ui.UserInfoFragment;
import com.thegrizzlylabs.geniusfax.ui.settings.SettingsActivity;
import com.thegrizzlylabs.geniusfax.util.LoginManager;
import com.thegrizzlylabs.geniusfax.util.MenuHelper;

public class FaxListActivity extends AppCompatActivity {

	private static final String TAG = "FaxListActivity";

	private FaxListActivityBinding binding;
    private UserInfoFragment userInfoFragment;
    private FaxListFragment faxListFragment;

    /**
     * Created in onCreate only when still null, so a helper assigned before onCreate is kept.
     */
    NotifHelper notifHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EdgeToEdgeHelperKt.enableGFEdgeToEdge(this);

		// When redirected to log in, setup stops before binding, fragment lookup and notification
		// registration.
		if (LoginManager.redirectIfNotLoggedIn(this)) {
			return;
		}

		binding = FaxListActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		setSupportActionBar(binding.toolbarLayout.toolbar);
		if (notifHelper == null) {
			notifHelper = new NotifHelper(this);
		}
		notifHelper.registerForNotif(this);
		userInfoFragment = (UserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.user_info_fragment);
        faxListFragment = (FaxListFragment) getSupportFragmentManager().findFragmentById(R.id.fax_list_fragment);

		binding.fab.setOnClickListener(v -> {
			onFloatingButtonClick();
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so notifications that arrived while away are removed once the list
		// is visible.
		notifHelper.clearPreviousNotifications();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listens only between onStart and onStop; broadcasts sent while stopped are missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(NotifIntentService.ACTION_REFRESH));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	/**
	 * Refreshes the fax list and user info when a refresh broadcast is received.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both fragments refresh on a broadcast, the list with false where the menu refresh
			// passes true.
			faxListFragment.update(false);
			userInfoFragment.update();
		}
	};

	private void onFloatingButtonClick() {
		Intent intent = new Intent(this, FaxCreationActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu_fax_list, menu);
		MenuHelper.addCommonOptionsMenu(inflater, menu);
		MenuHelper.colorMenuItems(this, menu, R.color.orange);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (MenuHelper.handleCommonOptionsMenu(this, item)) {
			return true;
		}

		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			// The list spinner is turned on before the list update starts, since a menu refresh
			// does not come from a swipe.
			faxListFragment.setRefreshing(true);
			userInfoFragment.update();
            faxListFragment.update(true);
			return true;
		} else if (itemId == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
