/*
 * Supplies the welcome pages. Each page is a WelcomeFragment built from the image and the text at
 * the same index of two array resources. The page count comes from the text array, so the image
 * array needs at least as many entries.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.thegrizzlylabs.geniusfax.R;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class PagerAdapter extends FragmentPagerAdapter {

    private final String[] welcomeTextArray;

    private final TypedArray welcomeImageArray;

    PagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        welcomeTextArray = context.getResources().getStringArray(R.array.welcome_text_array);
        welcomeImageArray = context.getResources().obtainTypedArray(R.array.welcome_image_array);
    }

    @Override
    public Fragment getItem(int position) {
        // getResourceId returns -1 when the image array has no resource at this position.
        return WelcomeFragment.newInstance(welcomeImageArray.getResourceId(position, -1), welcomeTextArray[position]);
    }

    @Override
    public int getCount() {
        return welcomeTextArray.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every title is empty, so the tab layout attached to the pager in WelcomeActivity shows
        // no labels.
        return "";
    }

}
