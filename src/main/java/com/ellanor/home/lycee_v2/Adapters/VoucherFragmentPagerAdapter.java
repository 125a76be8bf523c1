/*
 * Builds one ViewPager tab per voucher category string. Each page is a CategoryVoucherFragment
 * that receives its category under the "categoryKey" argument, and the tab title is the same
 * string. The order of the list therefore sets both the tab order and which category each page
 * loads.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Voucher_Fragments.CategoryVoucherFragment;

import java.util.List;

public class VoucherFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Context of the app
     */
    private Context mContext;

    // List of voucher categories
    private List<String> categoryList;

    public VoucherFragmentPagerAdapter(Context context, FragmentManager fm, List<String> categoryList) {
        super(fm);
        mContext = context;
        this.categoryList = categoryList;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment categoryVoucherFragment;

        String categoryString = categoryList.get(position);

        // A null entry gives an empty plain Fragment and, through getPageTitle, a null tab title.
        if (categoryString != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("categoryKey", categoryString);
            categoryVoucherFragment = new CategoryVoucherFragment();
            categoryVoucherFragment.setArguments(mBundle);
        } else {
            categoryVoucherFragment = new Fragment();
        }
        return categoryVoucherFragment;

    }

    @Override
    public int getCount() {
        // The list is read live, so a size change must be reported to the pager before it asks for
        // pages or titles at the new positions.
        return categoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return categoryList.get(position);
    }
}
