/*
 * Builds one ViewPager tab per deal category string. Each page is a CategoryDealFragment that
 * receives its category under the "categoryKey" argument, and the tab title is the same string.
 * The order of the list therefore sets both the tab order and which category each page loads.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Deal_Fragments.CategoryDealFragment;

import java.util.List;

public class DealFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Context of the app
     */
    private Context mContext;

    // List of deal categories
    private List<String> categoryList;

    private Bundle mBundle;

    public DealFragmentPagerAdapter(Context context, FragmentManager fm, List<String> categoryList) {
        super(fm);
        mContext = context;
        this.categoryList = categoryList;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment categoryDealFragment;
        // The switch has only a default branch, so every position takes the same path.
        switch (position) {
            default:
                String categoryString = categoryList.get(position);

                // A null entry produces an empty plain Fragment and, through getPageTitle, a null
                // tab title.
                if (categoryString != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryKey", categoryString);
                    categoryDealFragment = new CategoryDealFragment();
                    categoryDealFragment.setArguments(bundle);
                } else {
                    categoryDealFragment = new Fragment();
                }
                return categoryDealFragment;
        }
    }

    @Override
    public int getCount() {
        // The list is read live, so its size must not change without the pager being told, or
        // getItem and getPageTitle may index past its end.
        return categoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return categoryList.get(position);
    }
}
