/*
 * Lists one provider's deals in a single column. onCreateView takes the provider key and name from
 * the arguments and listens on providers/<key>/deals, whose children hold deal keys. Each key's
 * deals/<key> node is read once, and every non-null Deal is added to the adapter. The listener,
 * built once per fragment, is added with each new view and removed in onDestroyView. Tapping a row
 * opens DealDetailActivity with that deal and "provider" set to true.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Provider_Fragments;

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
import android.widget.Toast;

import com.ellanor.home.lycee_v2.Activities.DealDetailActivity;
import com.ellanor.home.lycee_v2.Adapters.DealsAdapter;
import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ProviderDealFragment extends Fragment{

    private DealsAdapter dealsAdapter;
    private RecyclerView dealsRecyclerView;

    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    private ValueEventListener mValueEventListener;
    private ProgressBar progressBar;

    private DatabaseReference dealReference;
    private List<Deal> dealList;
    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the adapter, since onAttach runs before onCreateView builds it.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.deal_category_fragment, container, false);


        String keyString = getArguments().getString("key");
        // Handed to the adapter as its third argument, where CategoryDealFragment passes null.
        String provider_name = getArguments().getString("provider_name");
        progressBar = rootView.findViewById(R.id.progress);
        // The same list object the click handler indexes by position.
        dealList = new ArrayList<>();
        dealsAdapter = new DealsAdapter(mContext, dealList,provider_name);

        dealsRecyclerView = rootView.findViewById(R.id.deals_list);
        //set the layout manager to use only one column
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        dealsRecyclerView.setLayoutManager(mLayoutManager);

        dealsRecyclerView.setAdapter(dealsAdapter);

        mDatabase = FirebaseDatabase.getInstance();
        // Children hold deal keys as values, e.g. a child with value k1 leads to deals/k1.
        mReference = mDatabase.getReference().child("providers").child(keyString).child("deals");
        dealReference = mDatabase.getReference().child("deals");
        attachDatabaseReadListener();

        //get the deal key from the DealsAdapter and launch the DealDetailActivity
        dealsAdapter.setOnItemClickListener(onItemClickListener);

        return rootView;
    }

    private void attachDatabaseReadListener() {
        // Reused across views; onDestroyView removes it before the next view adds it again.
        if (mValueEventListener == null) {
            mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The listener fires again on every change to the provider's keys, so the
                    // list is emptied first to avoid piling up duplicates.
                    dealsAdapter.clear();
                    for (DataSnapshot deal_snapshot : dataSnapshot.getChildren()) {
                        // The child's value is the deal key; its name is not used.
                        String key = deal_snapshot.getValue(String.class);
                        DatabaseReference myCatReference = dealReference.child(key);
                        // One-shot read per key, finishing after this callback returns, so deals
                        // are added one by one.
                        myCatReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Deal deal = dataSnapshot.getValue(Deal.class);
                                // Keys with no node under deals give null and are left out.
                                if (deal != null) {
                                    dealsAdapter.add(deal);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                    // Hidden when the keys arrive, while deal reads may still be pending. Unlike
                    // CategoryDealFragment, nothing here switches to the empty layout when there
                    // are zero keys.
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
        // onCreateView adds the listener again, so it stops with this view.
        mReference.removeEventListener(mValueEventListener);
    }
    //Start a DealDetailActivity, with the current deal on touch
    DealsAdapter.OnItemClickListener onItemClickListener =  new DealsAdapter.OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position) {
            // The position from the adapter is used directly on dealList, so both must hold the
            // same rows in the same order.
            Deal deal = dealList.get(position);
            Intent intent = new Intent(getActivity(), DealDetailActivity.class);
            // Adds "provider" set to true, which CategoryDealFragment does not set.
            intent.putExtra("provider",true);
            intent.putExtra("deal", deal);
            startActivity(intent);
        }
    };

}
