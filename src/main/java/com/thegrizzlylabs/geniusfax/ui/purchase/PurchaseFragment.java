/*
 * Lists purchasable products for one purchase type and starts the purchase when one is tapped. In
 * onActivityCreated it builds a PurchaseViewModel for the purchaseType set by the host activity,
 * renders header tips from a string array chosen by that type, and observes the view model's item
 * list and error messages. Tapping an available item records it as currentItem. A subscription for
 * a user without a fax number first fetches area codes from the API, shows AreaCodeDialogFragment,
 * saves the chosen code to default shared preferences and only then asks the view model to
 * purchase; any other item goes straight to the purchase.
 */
package com.thegrizzlylabs.geniusfax.ui.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.model.ApiAreaCodeResponse;
import com.thegrizzlylabs.geniusfax.databinding.ItemRowBinding;
import com.thegrizzlylabs.geniusfax.model.AreaCodeInfo;
import com.thegrizzlylabs.geniusfax.model.InAppProduct;
import com.thegrizzlylabs.geniusfax.util.GFLogUtil;
import com.thegrizzlylabs.geniusfax.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends Fragment {

	private static final String TAG = PurchaseFragment.class.getSimpleName();
	/**
	 * Default SharedPreferences key that holds the area code from the most recent choice.
	 */
	public static final String LAST_USED_AREA_CODE_KEY = "LAST_USED_AREA_CODE";

	/**
	 * The view model is created with whatever value this holds when onActivityCreated runs, so the
	 * host must set it before then.
	 */
	InAppProduct.PurchaseType purchaseType = InAppProduct.PurchaseType.CREDIT_PURCHASE;

	/**
	 * Both are built in onActivityCreated only when still null, so a value assigned beforehand is
	 * kept.
	 */
	PurchaseViewModel viewModel;
	UserManager userManager;

	private LinearLayout headerLayout;
	private LinearLayout itemLayout;

	/**
	 * Last tapped item; launchPurchaseFlow reads it, including after the asynchronous area code
	 * round trip finishes.
	 */
	private PurchaseItem currentItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.purchase_fragment, container, false);
		headerLayout = view.findViewById(R.id.header_layout);
		itemLayout = view.findViewById(R.id.item_layout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.log(TAG, "onActivityCreated");

		if (userManager == null) {
			userManager = new UserManager(getActivity(), null);
		}

		if (viewModel == null) {
			PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(this, purchaseType);
			// ViewModelProvider returns this fragment's existing view model if there is one, so
			// the factory and its purchase type only take effect on first creation.
			viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
		}
		// Observers are tied to the view lifecycle, so they stop with the view and are added again
		// when onActivityCreated next runs.
		viewModel.getPurchaseItemsLiveData().observe(getViewLifecycleOwner(), this::updatePurchaseOptions);
		viewModel.getErrorMessageLiveData().observe(getViewLifecycleOwner(), message -> DialogHelpers.showMessageDialog(this, message));

		setHeaderViews();

		GFLogUtil.logEvent(GFLogUtil.Event.PURCHASE_OPEN, GFLogUtil.ParamKey.PURCHASE_SOURCE_BUTTON, purchaseType.name());
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.log(TAG, "onStop");
	}


	private void setHeaderViews() {
		int stringArrayId;
		switch (purchaseType) {
			case CREDIT_PURCHASE:
				stringArrayId = R.array.credits_text_array;
				break;
			case NUMBER_SUBSCRIPTION:
				stringArrayId = R.array.number_text_array;
				break;
			default:
				throw new NullPointerException();
		}
		String[] textTips = getResources().getStringArray(stringArrayId);

		// Cleared first so that building the header again does not duplicate rows.
		headerLayout.removeAllViews();
		LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
		for (String textTip : textTips) {
			View row = layoutInflater.inflate(R.layout.purchase_info_row, headerLayout, false);
			TextView textView = row.findViewById(R.id.text_view);
			textView.setText(textTip);
			headerLayout.addView(row);
		}
	}

	private void updatePurchaseOptions(List<PurchaseItem> purchaseItems) {
		// Each new item list also refreshes the host's user info; the instanceof check skips this
		// when another activity hosts the fragment.
		if (getActivity() instanceof PurchaseActivity) {
			((PurchaseActivity) getActivity()).refreshUserInfo();
		}

		// Every emission rebuilds all rows from scratch rather than updating existing views.
		itemLayout.removeAllViews();
		for (PurchaseItem item: purchaseItems) {
			itemLayout.addView(createItemView(item));
		}
	}

	private View createItemView(PurchaseItem item) {
		ItemRowBinding binding = ItemRowBinding.inflate(LayoutInflater.from(requireContext()), itemLayout, false);
		binding.descriptionField.setText(item.description);
		// AVAILABLE items show their price and get a click listener; PENDING items show a progress
		// bar instead and cannot be tapped.
		binding.priceField.setVisibility(item.state == PurchaseItem.State.AVAILABLE ? View.VISIBLE : View.GONE);
		binding.progressBar.setVisibility(item.state == PurchaseItem.State.AVAILABLE ? View.GONE : View.VISIBLE);
		if (item.state == PurchaseItem.State.AVAILABLE) {
			binding.priceField.setText(item.price);
			binding.getRoot().setOnClickListener(view -> onPurchaseItemClicked(item));
		}
		return binding.getRoot();
	}

	private void onPurchaseItemClicked(PurchaseItem purchaseItem) {
		GFLogUtil.logEvent(GFLogUtil.Event.PURCHASE_ITEM_CLICK, GFLogUtil.ParamKey.PURCHASE_ITEM, purchaseItem.productId);
		currentItem = purchaseItem;

		// The area code step applies only to a subscription product when the current user has no
		// fax number, so users who already have a number go straight to the purchase.
		if (InAppProduct.isProductIdSubscription(purchaseItem.productId) && !userManager.getUserInfo().hasFaxNumber()) {
			// The progress dialog stays up until AreaCodeCallback hides it on either success or
			// failure.
			DialogHelpers.showProgressDialog(getActivity(), R.string.progress_retrieve_area_codes, true);
			ApiUtil.createService(getActivity()).getAreaCodesList().enqueue(new AreaCodeCallback(getActivity()));
		} else {
			launchPurchaseFlow();
		}
	}

	private void launchPurchaseFlow() {
		// Depends on currentItem, which onPurchaseItemClicked sets before any path reaches here.
		viewModel.makePurchase(requireActivity(), currentItem.productDetails);
	}

	

	private void openAreaCodeDialog(ArrayList<AreaCodeInfo> areaCodeList) {
		AreaCodeDialogFragment areaCodeDialogFragment = AreaCodeDialogFragment.newInstance(this, areaCodeList);
		areaCodeDialogFragment.setCancelable(true);
		areaCodeDialogFragment.show(getParentFragmentManager(), "AREA_CODE_DIALOG");
	}

	void onAreaCodeChosen(AreaCodeInfo item) {
		GFLogUtil.logEvent(GFLogUtil.Event.PURCHASE_AREA_CODE_CHOSEN);
		SharedPreferences preference = getPreferences();
		// apply saves asynchronously, and the purchase launches right away without waiting for the
		// write.
		preference.edit().putString(LAST_USED_AREA_CODE_KEY, item.areaCode).apply();
		launchPurchaseFlow();
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(requireContext());
	}

	// -----------
	// Callbacks
	// -----------

	class AreaCodeCallback extends GeneralCallback<ApiAreaCodeResponse> {

		public AreaCodeCallback(Context context) {
			super(context);
		}

		@Override
		protected void onFailure(String reason) {
			DialogHelpers.hideProgressDialog(PurchaseFragment.this.getActivity());
			// A null reason falls back to the generic area code error string.
			String finalReason = reason != null ? reason : PurchaseFragment.this.getString(R.string.error_retrieve_area_codes);
			DialogHelpers.showMessageDialog(PurchaseFragment.this.getActivity(), finalReason);
		}

		@Override
		protected void onSuccess(ApiAreaCodeResponse result) {
			DialogHelpers.hideProgressDialog(PurchaseFragment.this.getActivity());
			// The returned list goes straight to the dialog; the user's choice comes back through
			// onAreaCodeChosen.
			openAreaCodeDialog(result.areaCodeList);
		}
	}
}
