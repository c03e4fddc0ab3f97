/*
 * Shows the user's faxes in a pull-to-refresh list and opens a details screen when one is tapped.
 * Once the activity exists, the fragment builds its adapter and a FaxListManager, then fills the
 * list at once from the faxes the manager already holds. It asks the manager for a fresh list on
 * every resume and on each pull gesture. The manager answers through onFaxListUpdated or
 * onFaxListUpdateFailure, and the manualRefresh flag set just before each request decides whether
 * a failure is shown to the user.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.databinding.FaxListFragmentBinding;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.util.FaxListManager;

import java.util.List;

public class FaxListFragment extends ListFragment {

    private FaxListFragmentBinding binding;
    private FaxAdapter adapter;
    private FaxListManager faxManager;

    /**
     * True only when the latest request came from the pull gesture, so refreshes started on resume
     * fail without a dialog.
     */
    private boolean manualRefresh = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = FaxListFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new FaxAdapter(getActivity());

        setListAdapter(adapter);

        binding.refreshLayout.setColorSchemeResources(R.color.orange);
        binding.refreshLayout.setOnRefreshListener(() -> update(true));

        faxManager = new FaxListManager(getActivity(), this);
        // Fills the list with the manager's current faxes before any refresh has answered.
        onFaxListUpdated(faxManager.getFaxList());
    }

    @Override
    public void onResume() {
        super.onResume();
        update(false);
    }

    void update(final boolean manualRefresh) {
        // Set before the request so that the failure callback reads the flag of this request; a
        // later call overwrites it.
        this.manualRefresh = manualRefresh;
        faxManager.updateFaxList();
    }

    public void onFaxListUpdateFailure(final String message) {
        binding.refreshLayout.setRefreshing(false);
        if(manualRefresh) {
            DialogHelpers.showMessageDialog(getActivity(), message);
        }
    }

    public void onFaxListUpdated(final List<Fax> faxes) {
        binding.refreshLayout.setRefreshing(false);
        // Clearing first means a null or empty result leaves no stale rows, and the empty-state
        // view is shown instead.
        adapter.clear();

        if(faxes == null || faxes.isEmpty()) {
            binding.emptyListView.setVisibility(View.VISIBLE);

        } else {
            binding.emptyListView.setVisibility(View.GONE);
            adapter.addAll(faxes);
            adapter.notifyDataSetChanged();
        }
    }

    void setRefreshing(final boolean refreshing) {
        binding.refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // The whole Fax goes into the intent as an extra, so Fax has to be a Parcelable or
        // Serializable type for putExtra to accept it.
        final Fax fax = adapter.getItem(position);
        final Intent intent = new Intent(getActivity(), FaxDetailsActivity.class);
        intent.putExtra(FaxDetailsActivity.INTENT_FAX_KEY, fax);
        startActivity(intent);
    }
}
