/*
 * Autocomplete adapter over a given list of phone numbers, which shows each number formatted and
 * filters them as the user types. getFilter creates a single ArrayFilter on first use. Its
 * performFiltering copies the full list under mLock and keeps the numbers whose raw form, or whose
 * sanitized national form, contains the sanitized query. publishResults then replaces the
 * adapter's displayed items with that match list. The full list itself is never changed, so every
 * query starts again from all the numbers.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

class PhoneNumberAdapter extends ArrayAdapter<String> {

    /**
     * Kept as passed in, not copied. The adapter's displayed items start empty and are filled only
     * by filter results.
     */
    private final List<String> fullList;
    /**
     * Guards fullList, because Filter runs performFiltering on a worker thread while the UI thread
     * may touch the adapter.
     */
    private final Object mLock = new Object();
    private PhoneNumberAdapter.ArrayFilter filter;

    PhoneNumberAdapter(final Context context, final List<String> phoneNumbers) {
        super(context, android.R.layout.simple_dropdown_item_1line);

        synchronized (mLock) {
            fullList = phoneNumbers;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final TextView view;
        // A recycled convertView is reused as is, so the root of number_dropdown_row has to be a
        // TextView for the casts to hold.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = (TextView) inflater.inflate(R.layout.number_dropdown_row, parent, false);
        } else {
            view = (TextView) convertView;
        }
        // Items stay unformatted, and formatting happens only for display, so the filter compares
        // against the raw stored strings.
        view.setText(FormatUtils.formatNumber(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence prefix) {
            final FilterResults results = new FilterResults();

            ArrayList<String> filtered;
            synchronized (mLock) {
                // Copies the list under the lock and filters the copy outside it, so the lock is
                // held only for the copy.
                filtered = new ArrayList<>(fullList);
            }

            // An empty or null query returns every number.
            if (prefix == null || prefix.length() == 0) {
                results.values = filtered;
                results.count = filtered.size();

            } else {
                final int count = filtered.size();
                final ArrayList<String> matched = new ArrayList<>();

                // The query goes through the same sanitizer as the national-format candidate, so
                // both sides of the contains check share one normalized form.
                String prefixString = FormatUtils.sanitizePhoneNumber(prefix.toString());

                int i;
                for (i = 0; i < count; i++) {
                    final String phoneNumberString = filtered.get(i);

                    String sanitizedFullNumber = phoneNumberString;
                    // A second candidate, the number in national format and then sanitized, lets a
                    // query typed in local form match a number stored in another form.
                    String sanitizedPartialNumber = FormatUtils.sanitizePhoneNumber(FormatUtils.formatNumber(phoneNumberString, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));

                    // A contains check rather than a startsWith check, so digits found anywhere in
                    // the number count as a match despite the parameter's name.
                    if (sanitizedFullNumber.contains(prefixString) || sanitizedPartialNumber.contains(prefixString)) {
                        matched.add(phoneNumberString);
                    }
                }

                results.values = matched;
                results.count = matched.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Replaces only the displayed items; fullList is a separate list and keeps every
            // number for the next query.
            clear();
            addAll((List<String>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With no matches the data is marked invalid instead of changed, and the dropdown
                // can close.
                notifyDataSetInvalidated();
            }
        }

    }
}
