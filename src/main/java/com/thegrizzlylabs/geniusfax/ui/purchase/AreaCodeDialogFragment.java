/*
 * Shows a tappable list of area codes and hands the chosen one back to the PurchaseFragment that
 * opened it. newInstance stores the list in the fragment arguments and registers the parent as
 * target fragment. onCreateDialog and onClick both read that same list back from the arguments, so
 * a row's position in the dialog is also its index in the list.
 */
package com.thegrizzlylabs.geniusfax.ui.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.model.AreaCodeInfo;

import java.util.ArrayList;

public class AreaCodeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = AreaCodeDialogFragment.class.getSimpleName();

	private static final String AREA_CODE_LIST_KEY = "AREA_CODE_LIST_KEY";
	private static final int REQUEST_CODE = 34;

	public static AreaCodeDialogFragment newInstance(PurchaseFragment parent, ArrayList<AreaCodeInfo> areaCodes) {
		LogUtil.log(TAG, "New instance of AreaCodeDialog is created");
		AreaCodeDialogFragment dialog = new AreaCodeDialogFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList(AREA_CODE_LIST_KEY, areaCodes);
		dialog.setArguments(args);

		dialog.setTargetFragment(parent, REQUEST_CODE);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The list is read from the arguments bundle, which the framework keeps when the fragment
		// is recreated, so the dialog can be rebuilt without its parent passing the list again.
		ArrayList<AreaCodeInfo> areaCodeList = getArguments().getParcelableArrayList(AREA_CODE_LIST_KEY);

		String[] displayValues = new String[areaCodeList.size()];
		for (int i = 0; i < areaCodeList.size(); i++) {
			// Each row label is the item's toString(), and rows keep list order so that onClick
			// can map a position straight back to an item.
			displayValues[i] = areaCodeList.get(i).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.choose_area_code));
		builder.setItems(displayValues, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ArrayList<AreaCodeInfo> areaCodeList = getArguments().getParcelableArrayList(AREA_CODE_LIST_KEY);
		PurchaseFragment parent = (PurchaseFragment) getTargetFragment();
		// which is the tapped row's position, valid as a list index because display order equals
		// list order; the cast relies on newInstance having set a PurchaseFragment as target.
		parent.onAreaCodeChosen(areaCodeList.get(which));
		LogUtil.log(TAG, "Area code chosen: " + areaCodeList.get(which));
	}
}
