/*
 * Supplies a two-tab pager for a single provider: tab 0 holds its vouchers and tab 1 its deals.
 * Both pages get the same arguments, namely the provider key plus the provider's logo and name
 * read from the Provider object at the time each page is created.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Provider_Fragments.ProviderDealFragment;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Provider_Fragments.ProviderVoucherFragment;
import com.ellanor.home.lycee_v2.Models.Provider;

public class ProviderFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Context of the app
     */
    private Context mContext;

    private Provider provider;

    /**
     * Passed to each page under "key"; the pages use it to identify the provider, since the
     * Provider object itself carries no key here.
     */
    private String providerKey;

    public ProviderFragmentPagerAdapter(Context context, FragmentManager fm, Provider provider, String key) {
        super(fm);
        mContext = context;
        this.provider = provider;
        providerKey = key;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Any position other than 0 yields a deal page, but getCount limits the positions to 0 and
        // 1.
        if (position == 0) {
             fragment = new ProviderVoucherFragment();
            }
        else {
            fragment = new ProviderDealFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("key", providerKey);
        // Logo and name are copied as strings into the arguments, so later changes to the Provider
        // object reach only pages created afterwards.
        bundle.putString("provider_logo", provider.getLogo());
        bundle.putString("provider_name", provider.getName());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getCount() {
        // The count is fixed at 2, matching the two cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 return a null title.
        String title = null;
        switch (position) {
            case 0:
                title = "Vouchers";
                break;
            case 1:
                title = "Deals";
                break;
        }
        // Generate title based on item position
        return title;
    }
}
