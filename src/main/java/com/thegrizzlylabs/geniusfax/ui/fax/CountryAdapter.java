/*
 * Shows each country as a row with its name and a flag drawable at the left, found by a resource
 * name built from the country code.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.model.Country;

import java.util.List;
import java.util.Locale;

/**
 * Adapter to display some information about the country
 */
class CountryAdapter extends ArrayAdapter<Country> {


    CountryAdapter(Context context, List<Country> countries) {
        // getView below ignores this built-in layout and inflates country_row instead.
        super(context, android.R.layout.simple_dropdown_item_1line, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate view if needed
        TextView view;
        if (convertView == null) {
            // The root of country_row must be a TextView for this cast and the one on a recycled
            // row.
            view = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.country_row, parent, false);
        } else {
            view = (TextView) convertView;
        }

        // Display country information
        Country country = getItem(position);
        view.setText(country.name);
        // A resource ID of 0 sets no left drawable, so a country without a flag shows only its
        // name.
        view.setCompoundDrawablesWithIntrinsicBounds(getFlagResourceId(country), 0, 0, 0);

        return view;
    }


    /**
     * Returns the flag resource ID given a {@link com.thegrizzlylabs.geniusfax.model.Country}
     */
    int getFlagResourceId(Country country) {
        // Builds a name such as "flag_fr" from code "FR"; Locale.ROOT keeps the lowercasing
        // independent of the device locale, and getIdentifier returns 0 when no drawable matches.
        return getContext().getResources()
                .getIdentifier("flag_" + country.code.toLowerCase(Locale.ROOT),
                        "drawable", getContext().getPackageName());
    }
}
