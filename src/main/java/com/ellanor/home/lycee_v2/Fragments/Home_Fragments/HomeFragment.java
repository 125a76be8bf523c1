/*
 * Loads the 20 most-counted vouchers and deals from Firebase and shows them in a tabbed pager, or
 * a failure message if loading does not finish. onAttach builds both queries, starts a 20-second
 * timeout and attaches the voucher listener. When vouchers arrive, that listener detaches itself,
 * fills the voucher lists and starts a one-shot deal read. When the deals arrive, all lists are
 * reversed, the empty layout is swapped for the home layout and the pager adapter is installed.
 * The timeout, a cancelled voucher read and a cancelled deal read all hide the spinner and show
 * the same failure text.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Adapters.HomeFragmentPagerAdapter;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout homeLayout;
    private RelativeLayout emptyHomeLayout;

    Context mContext;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    private Query popularVoucherQuery, popularDealQuery;
    private HomeFragmentPagerAdapter adapter;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Public static, so these lists are replaced on each attach and are shared across instances
     * and with any class that reads them. Keys and models are added and reversed together, so
     * index i of a key list matches index i of its model list.
     */
    public static ArrayList<String> popularVoucherKeys, popularDealKeys;
    public static ArrayList<Voucher> popularVouchers;
    public static ArrayList<Deal> popularDeals;

    /**
     * Timeout for the voucher load: 20000 ms in total, with ticks every 1000 ms that do nothing.
     * When it runs out, the voucher listener is removed and the failure text replaces the spinner.
     * It is started in onAttach and cancelled only in onDetach.
     */
    CountDownTimer timer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            popularVoucherQuery.removeEventListener(valueEventListener);
            progressBar.setVisibility(View.GONE);
            textView.setText("Loading failed, please check your internet connection and try again...");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.sliding_tabs);
        homeLayout = rootView.findViewById(R.id.home);
        emptyHomeLayout = rootView.findViewById(R.id.empty_home);
        progressBar = rootView.findViewById(R.id.progress);
        textView = rootView.findViewById(R.id.empty_home_text);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the timeout and the voucher listener so neither calls back into this fragment
        // after it is detached.
        timer.cancel();
        popularVoucherQuery.removeEventListener(valueEventListener);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        mContext = context;

        // New lists on each attach, so items from an earlier attach do not carry over.
        popularVouchers = new ArrayList<>();
        popularVoucherKeys = new ArrayList<>();

        popularDeals = new ArrayList<>();
        popularDealKeys = new ArrayList<>();

        //Firebase initializations...
        mDatabase = FirebaseDatabase.getInstance();

        mReference = mDatabase.getReference().child("vouchers");

        // orderByChild plus limitToLast(20) returns the 20 children with the highest count, in
        // ascending order of count. The later reverse calls put the highest first.
        popularVoucherQuery = mReference.orderByChild("count").limitToLast(20);

        // mReference is reused for the deals node; only the two queries built from it are kept.
        mReference = mDatabase.getReference().child("deals");

        popularDealQuery = mReference.orderByChild("count").limitToLast(20);

        // The timer starts before the listener is added, so the 20-second window covers the whole
        // voucher read.
        timer.start();

        if (valueEventListener != null){
            popularVoucherQuery.addValueEventListener(valueEventListener);
        }
    }

    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Clears all four lists so a repeated delivery does not append duplicates. It then
            // removes this listener, so the voucher query acts as a one-time read that chains into
            // the deal read.
            popularVouchers.clear();
            popularVoucherKeys.clear();

            popularDeals.clear();
            popularDealKeys.clear();
            popularVoucherQuery.removeEventListener(valueEventListener);

            for (DataSnapshot voucherSnapshot : dataSnapshot.getChildren()) {
                Voucher voucher = voucherSnapshot.getValue(Voucher.class);
                if (voucher != null) {
                    // Each loaded item is flagged popular before it is stored. Null values are
                    // skipped together with their keys, so the key and model lists stay paired.
                    voucher.setIs_popular(true);
                    popularVouchers.add(voucher);
                    popularVoucherKeys.add(voucher.getVoucher_key());
                }
            }

            popularDealQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Home was left while the deals were on their way: its lists and views are gone.
                    if (!isAdded()) {
                        return;
                    }

                    for (DataSnapshot dealSnapshot : dataSnapshot.getChildren()) {
                        Deal deal = dealSnapshot.getValue(Deal.class);
                        if (deal != null) {
                            deal.setIs_popular(true);
                            popularDeals.add(deal);
                            popularDealKeys.add(deal.getDeal_key());
                        }
                    }

                    // The four lists are reversed together so they stay aligned. For example,
                    // counts 3, 7, 9 become 9, 7, 3.
                    Collections.reverse(popularVouchers);
                    Collections.reverse(popularVoucherKeys);
                    Collections.reverse(popularDeals);
                    Collections.reverse(popularDealKeys);

                    // Views are swapped only after both reads have finished, so the adapter is
                    // created when the lists are complete. The local adapter shadows the field of
                    // the same name.
                    emptyHomeLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.VISIBLE);

                    HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getActivity(),
                            getChildFragmentManager());
                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                    textView.setText("Loading failed, please check your internet connection and try again...");
                }
            });

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            progressBar.setVisibility(View.GONE);
            textView.setText("Loading failed, please check your internet connection and try again...");
        }
    };
}
