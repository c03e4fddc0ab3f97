/*
 * Draws each fax as a row showing recipient, title with page count, status and date. The adapter
 * starts with an empty list that callers fill, and rows are recycled by keeping their view binding
 * as the view tag.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.databinding.FaxRowBinding;
import com.thegrizzlylabs.geniusfax.model.Fax;

import java.util.ArrayList;

/**
 * Adapter to display information about a {@link Fax}, and its status
 */
class FaxAdapter extends ArrayAdapter<Fax> {

    private final Context context;

    public FaxAdapter(Context context) {
        // The list starts empty; the simple_list_item_1 layout is not used by getView, which
        // inflates FaxRowBinding itself.
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Fax fax = getItem(position);
        if (fax == null) {
            return null;
        }

        final View view;

        FaxRowBinding binding;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            binding = FaxRowBinding.inflate(inflater, parent, false);
            view = binding.getRoot();
            // Storing the binding as the tag lets a recycled row skip inflation, and the cast
            // below depends on every convertView having come from this method.
            view.setTag(binding);
        } else {
            view = convertView;
            binding = (FaxRowBinding) view.getTag();
        }

        binding.numberView.setText(fax.getRecipientNameOrNumber(context));

        // With title "Invoice" and 3 pages the text reads "Invoice — " followed by the fax_pages
        // string for 3; an empty or null title drops the prefix.
        String prefix = fax.title == null || fax.title.isEmpty() ? "" : fax.title + " \u2014 ";
        // Any count of 1 or less, including 0, uses the single-page string.
        String postfix = fax.pageNumber > 1 ? context.getString(R.string.fax_pages, fax.pageNumber) : context.getString(R.string.fax_one_page);
        binding.infoView.setText(prefix + postfix);

        binding.statusLayout.update(context, fax.status);

        binding.dateView.setText(fax.getFormattedDate());

        return view;
    }

}
