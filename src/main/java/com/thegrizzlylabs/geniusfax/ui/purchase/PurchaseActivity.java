/*
 * Hosts the purchase screen for either credits or a fax number subscription. onCreate first
 * redirects users who are not logged in, then resolves the purchase type from an explicit string
 * extra or, failing that, from a "type" query parameter on the launch URI, and throws when neither
 * yields a type. The type then picks the toolbar title and which parts of the embedded
 * UserInfoFragment are hidden, and is handed to the layout's PurchaseFragment. PurchaseFragment
 * calls back into refreshUserInfo when its item list changes.
 */
package com.thegrizzlylabs.geniusfax.ui.purchase;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.model.InAppProduct;
import com.thegrizzlylabs.geniusfax.model.User;
import com.thegrizzlylabs.geniusfax.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.geniusfax.ui.UserInfoFragment;
import com.thegrizzlylabs.geniusfax.util.LoginManager;
import com.thegrizzlylabs.geniusfax.util.MenuHelper;
import com.thegrizzlylabs.geniusfax.util.UserManager;

public class PurchaseActivity extends AppCompatActivity {

	private static final String TAG = PurchaseActivity.class.getSimpleName();

	/**
	 * The extra must be the exact name of a PurchaseType constant, since it is parsed with
	 * valueOf, which throws on any other string.
	 */
	public static final String INTENT_PURCHASE_TYPE_KEY = "INTENT_PURCHASE_TYPE_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EdgeToEdgeHelperKt.enableGFEdgeToEdge(this);

		// Returns before setContentView, so nothing below runs and no fragments are created when
		// the user is redirected.
		if (LoginManager.redirectIfNotLoggedIn(this)) {
			return;
		}

		setContentView(R.layout.purchase_activity);

		InAppProduct.PurchaseType purchaseType = null;
		Uri uri = getIntent().getData();
		if (getIntent().hasExtra(INTENT_PURCHASE_TYPE_KEY)) {
			purchaseType = InAppProduct.PurchaseType.valueOf(getIntent().getStringExtra(INTENT_PURCHASE_TYPE_KEY));
		} else if (uri  != null) {
			String queryParameter = uri.getQueryParameter("type");
			if (queryParameter != null) {
				switch (queryParameter) {
					case "number_subscription":
						purchaseType = InAppProduct.PurchaseType.NUMBER_SUBSCRIPTION;
						break;
					case "credits":
						purchaseType = InAppProduct.PurchaseType.CREDIT_PURCHASE;
						break;
				}
			}
		}

		if (purchaseType == null) {
			throw new IllegalArgumentException("Purchase type is mandatory");
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		switch (purchaseType) {
			case CREDIT_PURCHASE:
				getSupportActionBar().setTitle(R.string.button_add_credits);
				break;
			case NUMBER_SUBSCRIPTION:
				// A null user is treated as having no number, so the title falls back to the
				// get-number wording.
				UserManager userManager = new UserManager(this, null);
				User user = userManager.getUserInfo();
				if (user != null && user.hasFaxNumber()) {
					getSupportActionBar().setTitle(R.string.button_renew);
				} else {
					getSupportActionBar().setTitle(R.string.button_get_number);
				}
				break;
			default:
				throw new IllegalArgumentException();
		}

		UserInfoFragment userInfoFragment = getUserInfoFragment();
		// The user info fragment keeps only the section that matters for this purchase: credit
		// purchases hide number info and subscriptions hide credit info.
		userInfoFragment.hideButtons();
		switch (purchaseType) {
			case CREDIT_PURCHASE:
				userInfoFragment.hideNumberInfo();
				break;
			case NUMBER_SUBSCRIPTION:
				userInfoFragment.hideCreditInfo();
				break;
			default:
				throw new IllegalArgumentException();
		}

		// Must be assigned before the fragment builds its view model in onActivityCreated, which
		// reads this field; otherwise the fragment keeps its CREDIT_PURCHASE default.
		getPurchaseFragment().purchaseType = purchaseType;
	}

	private PurchaseFragment getPurchaseFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		return (PurchaseFragment) fragmentManager.findFragmentById(R.id.purchase_fragment);
	}

	private UserInfoFragment getUserInfoFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		return (UserInfoFragment) fragmentManager.findFragmentById(R.id.user_info_fragment);
	}

	/**
	 * Called by PurchaseFragment each time a new purchase item list arrives, so the displayed user
	 * info is reloaded alongside it.
	 */
	void refreshUserInfo() {
		UserInfoFragment userInfoFragment = getUserInfoFragment();
		userInfoFragment.update();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHelper.addCommonOptionsMenu(getMenuInflater(), menu);
		MenuHelper.colorMenuItems(this, menu, R.color.orange);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared menu items are handled first; only items they do not handle reach the home check
		// below.
		if (MenuHelper.handleCommonOptionsMenu(this, item)) {
			return true;
		}

		switch (item.getItemId()) {
			// The Up arrow just finishes this activity instead of navigating to a parent screen.
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
