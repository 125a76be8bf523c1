/*
 * Lists one provider's vouchers in a single column, using the same two-step read as
 * ProviderDealFragment. A listener on providers/<key>/vouchers receives voucher keys as child
 * values. Each vouchers/<key> node is read once, and every non-null Voucher is added to the
 * adapter, which also gets the provider logo from the arguments. The listener is added in
 * onCreateView and removed in onDestroyView. Tapping a row opens VoucherDetailActivity with that
 * voucher and "provider" set to true.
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

import com.ellanor.home.lycee_v2.Activities.VoucherDetailActivity;
import com.ellanor.home.lycee_v2.Adapters.VouchersAdapter;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ProviderVoucherFragment extends Fragment{

    private VouchersAdapter vouchersAdapter;
    private RecyclerView vouchersRecyclerView;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    private ValueEventListener mValueEventListener;
    private ProgressBar progressBar;
    private List<String> voucherKeys;

    private DatabaseReference voucherReference;
    private List<Voucher> voucherList;
    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the adapter built later in onCreateView.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.voucher_category_fragment, container, false);

        //get the provider key from the fragment arguments
        String keyString = getArguments().getString("key");
        // Handed to the adapter alongside the list.
        String provider_logo = getArguments().getString("provider_logo");

        progressBar = rootView.findViewById(R.id.progress);
        // The same list object onItemClick indexes by position.
        voucherList = new ArrayList<>();
        vouchersAdapter = new VouchersAdapter(mContext, voucherList,provider_logo);
        vouchersRecyclerView = rootView.findViewById(R.id.vouchers_list);

        // One vertical span gives a single column.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        vouchersRecyclerView.setLayoutManager(mLayoutManager);
        vouchersRecyclerView.setAdapter(vouchersAdapter);
        mDatabase = FirebaseDatabase.getInstance();
        // Children hold voucher keys as values, e.g. a child with value v1 leads to vouchers/v1.
        mReference = mDatabase.getReference().child("providers").child(keyString).child("vouchers");
        voucherReference = mDatabase.getReference().child("vouchers");
        attachDatabaseReadListener();

        vouchersAdapter.setOnItemClickListener(onItemClickListener);

        return rootView;
    }

    /*
    * Attach ValueEventListener to the provider's voucher keys and add the returned vouchers to the
    adapter
    * */

    private void attachDatabaseReadListener() {

        // Built once per fragment and re-added with each new view; onDestroyView removes it in
        // between.
        if (mValueEventListener == null) {
            mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The listener fires again on every change to the provider's keys, so the
                    // list is emptied first to avoid piling up duplicates.
                    vouchersAdapter.clear();
                    for (DataSnapshot voucher_snapshot : dataSnapshot.getChildren()) {
                        // The child's value is the voucher key; its name is not used.
                        String key = voucher_snapshot.getValue(String.class);
                        DatabaseReference myCatReference = voucherReference.child(key);
                        // One-shot read per key; vouchers arrive one by one after this callback
                        // returns.
                        myCatReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Voucher voucher = dataSnapshot.getValue(Voucher.class);
                                // Keys with no node under vouchers give null and are skipped.
                                if(voucher != null) {
                                    vouchersAdapter.add(voucher);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                    // Hidden when the keys arrive, while voucher reads may still be pending.
                    // Nothing here shows an empty state for zero keys.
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

    VouchersAdapter.OnItemClickListener onItemClickListener = new VouchersAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position from the adapter is used directly on voucherList, so both must hold the
            // same rows in the same order.
            Voucher voucher = voucherList.get(position);
            Intent intent = new Intent(getActivity(), VoucherDetailActivity.class);
            // The same "provider" flag that ProviderDealFragment sends to DealDetailActivity.
            intent.putExtra("provider",true);
            // Passing Voucher as an extra requires it to be Serializable or Parcelable.
            intent.putExtra("voucher", voucher);
            startActivity(intent);

        }
    };


}
