package com.ellanor.home.lycee_v2.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Deal_Fragments.CategoryDealFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Voucher_Fragments.CategoryVoucherFragment;

/**
 * Two fixed tabs on Home: popular vouchers at position 0, popular deals at position 1. Both
 * fragments get the "Popular" category, which shows HomeFragment's shared lists.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Context of the app
     */
    private Context mContext;

    public HomeFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new CategoryVoucherFragment();
        } else {
            fragment = new CategoryDealFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("categoryKey", "Popular");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return position == 0 ? "Vouchers" : "Deals";
    }
}
