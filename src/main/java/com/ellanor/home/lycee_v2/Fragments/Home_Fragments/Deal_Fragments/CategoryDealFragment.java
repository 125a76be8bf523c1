/*
 * Shows the deals of one category as a single-column list. When the category is "Popular", the
 * adapter gets HomeFragment.popularDeals and nothing is read here. Otherwise a listener on
 * category/deals/<category> receives deal keys, and each key's deals/<key> node is read once,
 * flagged popular when HomeFragment.popularDealKeys holds its key, and added to the adapter. The
 * listener is attached in onCreateView and removed in onDestroyView. Tapping a row opens
 * DealDetailActivity with the deal at that position.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Deal_Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellanor.home.lycee_v2.Activities.DealDetailActivity;
import com.ellanor.home.lycee_v2.Adapters.DealsAdapter;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.HomeFragment;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryDealFragment extends Fragment{

    private DealsAdapter dealsAdapter;
    private RecyclerView dealsRecyclerView;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    private ValueEventListener mValueEventListener;
    private ProgressBar progressBar;
    /**
     * Category name from the "categoryKey" argument. "Popular" selects the shared popular list,
     * and any other value is used as a child key under category/deals.
     */
    private String categoryString;
    private DatabaseReference dealReference;
    /**
     * List object given to the adapter for non-Popular categories, which the click handler indexes
     * by position.
     */
    private List<Deal> dealList;
    private RelativeLayout emptyLayout;
    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.deal_category_fragment, container, false);

        //Receive the Deal_Category (Key to dealReference) from the parent Fragment
        categoryString = getArguments().getString("categoryKey");
        progressBar = rootView.findViewById(R.id.progress);
        emptyLayout = rootView.findViewById(R.id.empty_deal_tab);

        dealList = new ArrayList<>();
        dealsRecyclerView = rootView.findViewById(R.id.deals_list);

        mDatabase = FirebaseDatabase.getInstance();
        // A Popular tab leaves mReference null and attaches no listener, which is why
        // onDestroyView checks for null.
        if(categoryString.equals("Popular")){
            this.dealsAdapter = new DealsAdapter(mContext, HomeFragment.popularDeals,null);
        }else{
            this.dealsAdapter = new DealsAdapter(mContext, dealList,null);
            // Children of this node hold deal keys as values, e.g. a child with value k1 leads to
            // deals/k1.
            mReference = mDatabase.getReference().child("category").child("deals").child(categoryString);
            dealReference = mDatabase.getReference().child("deals");
            attachDatabaseReadListener();

        }
        // One vertical span gives a single-column list.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        dealsRecyclerView.setLayoutManager(mLayoutManager);

        dealsRecyclerView.setAdapter(dealsAdapter);

        //get the deal key from the DealsAdapter and launch the DealDetailActivity
     dealsAdapter.setOnItemClickListener(onItemClickListener);

        return rootView;
    }

    /*
    * Attach ValueEventListener to the deal category and add the returned deals to the
    adapter
    * */

    private void attachDatabaseReadListener() {
        // Built once per fragment instance and added again with each new view, since onDestroyView
        // removes it.
        if (mValueEventListener == null) {
            mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Every firing starts over from the full key set, so the adapter is emptied
                    // before the reads below refill it.
                    dealsAdapter.clear();
                    // A category with zero keys swaps the list for the empty layout.
                    if(!dataSnapshot.hasChildren()){
                        dealsRecyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                        dealsRecyclerView.setVisibility(View.VISIBLE);
                    }
                    for (DataSnapshot deal_snapshot : dataSnapshot.getChildren()) {
                        // The child's value, not its name, is the deal key.
                        String key = deal_snapshot.getValue(String.class);
                        DatabaseReference myCatReference = dealReference.child(key);
                        // One-shot read per key; these finish after this callback returns, so
                        // deals appear one by one.
                        myCatReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Deal deal = dataSnapshot.getValue(Deal.class);
                                // A key with no node under deals gives null and is skipped.
                                if(deal != null) {
                                    // Popularity comes from HomeFragment.popularDealKeys; a deal
                                    // not in it keeps whatever is_popular value getValue mapped.
                                    if(HomeFragment.popularDealKeys.contains(deal.getDeal_key())){
                                        deal.setIs_popular(true);
                                    }
                                    dealsAdapter.add(deal);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                    // Hidden once the keys arrive, while the per-deal reads may still be pending.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or refused key read hides the bar and shows a toast, leaving the
                    // list as it was.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "loading failed, check internet connection", Toast.LENGTH_LONG).show();
                }
            };
        }
        // Stays visible until the key listener first reports data or an error.
        progressBar.setVisibility(View.VISIBLE);
        mReference.addValueEventListener(mValueEventListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds the listener again, so it stops with this view ("Popular" has none).
        if (mReference != null) {
            mReference.removeEventListener(mValueEventListener);
        }
    }

    //Start a DealDetailActivity, with the current deal on touch
    DealsAdapter.OnItemClickListener onItemClickListener =  new DealsAdapter.OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position) {
            Deal deal;
            // Picks the list the adapter was built on, so the position matches the tapped row.
            if(!categoryString.equals("Popular")) {
               deal = dealList.get(position);
            }else{
                deal = HomeFragment.popularDeals.get(position);
            }
            Intent intent = new Intent(getActivity(), DealDetailActivity.class);
            // Passing Deal as an extra requires it to be Serializable or Parcelable.
            intent.putExtra("deal", deal);
            startActivity(intent);
        }
    };

}
