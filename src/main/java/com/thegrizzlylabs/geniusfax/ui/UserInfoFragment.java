/*
 * Shows the user's fax credit balance and fax number status, and opens the purchase screen from
 * its two buttons. onCreateView inflates the view binding and wires both buttons to one click
 * handler. onActivityCreated sets up a UserManager with this fragment as its listener. Each
 * onResume draws the user returned by getUserInfo and then calls updateUserInfo, and onUserUpdated
 * redraws the same views with whatever user it is handed. The public hide methods touch the
 * binding, so they work only after onCreateView has run.
 */
package com.thegrizzlylabs.geniusfax.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.common.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.common.ui.InsetEdge;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.databinding.UserInfoFragmentBinding;
import com.thegrizzlylabs.geniusfax.model.InAppProduct;
import com.thegrizzlylabs.geniusfax.model.User;
import com.thegrizzlylabs.geniusfax.ui.purchase.PurchaseActivity;
import com.thegrizzlylabs.geniusfax.util.UserManager;

import java.util.EnumSet;
import java.util.Locale;

public class UserInfoFragment extends Fragment implements UserManager.UserChangeListener {

    /**
     * Package-private and only built in onActivityCreated when still null, so an instance assigned
     * from outside the class is kept.
     */
    UserManager userManager;
    private UserInfoFragmentBinding binding;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = UserInfoFragmentBinding.inflate(inflater, container, false);
        // Both buttons share one handler, which tells them apart by comparing the clicked view
        // with each binding field.
        binding.addCreditsButton.setOnClickListener(this::onPurchaseButtonsClick);
        binding.getNumberButton.setOnClickListener(this::onPurchaseButtonsClick);

        EdgeToEdgeHelperKt.applyInsetsAsPadding(binding.getRoot(),
                EnumSet.of(InsetEdge.Bottom), true
        );
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before onResume, which calls userManager without a null check;
        // onActivityCreated runs earlier in the fragment lifecycle.
        if (userManager == null) {
            userManager = new UserManager(getActivity(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current user at once, then asks for a refresh whose result arrives through
        // onUserUpdated.
        populateUserInfo(userManager.getUserInfo());
        update();
    }

    public void update() {
        userManager.updateUserInfo();
    }

    private void populateUserInfo(User user) {
        // Skips a null user and calls made while the fragment is not attached, where getString
        // would have no context to read from.
        if (user == null || !isAdded()) {
            return;
        }
        // Locale.US keeps plain ASCII digits whatever the device locale, so 12 credits always
        // shows as "12".
        binding.creditView.setText(String.format(Locale.US, "%d", user.credits));
        if (user.hasFaxNumber()) {
            binding.numberView.setText(user.getFormattedFaxNumber());
            // Only a real number is made selectable, so the user can copy it but not the
            // placeholder text.
            binding.numberView.setTextIsSelectable(true);
            binding.numberSubtitleView.setText(getString(R.string.fax_expires_on, user.getFormattedNumberEndDate()));
            binding.getNumberButton.setText(R.string.button_renew);
        } else {
            binding.numberView.setText(R.string.fax_no_number);
            binding.numberView.setTextIsSelectable(false);
            binding.numberSubtitleView.setText(R.string.fax_no_number_subtitle);
            binding.getNumberButton.setText(R.string.button_get_number);
        }
    }

    @Override
    public void onUserUpdated(User user) {
        populateUserInfo(user);
    }

    /**
     * Buttons clicks are handled here, they open {@link PurchaseActivity} with the matching purchase type.
     */
    private void onPurchaseButtonsClick(View view) {

        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        if (view.equals(binding.addCreditsButton)) {
            // The extra carries the enum constant's name as a string, e.g. "CREDIT_PURCHASE".
            intent.putExtra(PurchaseActivity.INTENT_PURCHASE_TYPE_KEY, InAppProduct.PurchaseType.CREDIT_PURCHASE.name());
        } else if (view.equals(binding.getNumberButton)) {
            intent.putExtra(PurchaseActivity.INTENT_PURCHASE_TYPE_KEY, InAppProduct.PurchaseType.NUMBER_SUBSCRIPTION.name());
        } else {
            // Only the two buttons registered this handler, so any other view is unexpected.
            throw new RuntimeException();
        }
        requireActivity().startActivity(intent);
    }

    /**
     * Hide the views concerning fax credit information
     */
    public void hideCreditInfo() {
        binding.creditLayout.setVisibility(View.GONE);
        // The separator is shared, so hiding either the credit or the number section also removes
        // it.
        binding.separator.setVisibility(View.GONE);
    }

    /**
     * Hide the views concerning number subscription information
     */
    public void hideNumberInfo() {
        binding.numberLayout.setVisibility(View.GONE);
        binding.separator.setVisibility(View.GONE);
    }

    /**
     * Hide both the "Add Credits" and the "Get Number" buttons.
     */
    public void hideButtons() {
        binding.getNumberButton.setVisibility(View.GONE);
        binding.addCreditsButton.setVisibility(View.GONE);
    }
}
