package com.ellanor.home.lycee_v2.Fragments.Home_Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellanor.home.lycee_v2.Adapters.DealFragmentPagerAdapter;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.R;

/**
 * The deals section: one tab per category, each a CategoryDealFragment.
 */
public class DealFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.deals_fragment, container, false);

        TabLayout mTabLayout = rootView.findViewById(R.id.deal_sliding_tabs);
        ViewPager viewPager = rootView.findViewById(R.id.viewpager);

        DealFragmentPagerAdapter adapter = new DealFragmentPagerAdapter(getActivity(),
                getChildFragmentManager(), MainActivity.CATEGORY_LIST);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        return rootView;
    }
}
