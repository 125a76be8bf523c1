/*
 * Shows the vouchers of one category, named by the "categoryKey" argument, in a single-column
 * list. For "Popular" the adapter uses HomeFragment.popularVouchers directly and nothing is read
 * from the database. For any other category, a persistent listener on category/vouchers/<category>
 * rebuilds the list whenever the key list changes, fetching each referenced voucher once. A click
 * opens VoucherDetailActivity with the voucher at that position. The listener is added in
 * onCreateView and removed in onDestroyView.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments.Voucher_Fragments;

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

import com.ellanor.home.lycee_v2.Activities.VoucherDetailActivity;
import com.ellanor.home.lycee_v2.Adapters.VouchersAdapter;
import com.ellanor.home.lycee_v2.Fragments.Home_Fragments.HomeFragment;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryVoucherFragment extends Fragment {

    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;
    private String categoryString;
    private Context mContext;
    private RecyclerView vouchersRecyclerView;
    private VouchersAdapter vouchersAdapter;
    private List<Voucher> voucherList;
    /**
     * Root of all voucher records; each key listed under the category node is looked up as a child
     * of it.
     */
    private DatabaseReference voucherReference;
    private RelativeLayout emptyLayout;
    private List<String> voucherKeys;
    private ProgressBar progressBar;
    /**
     * Created at most once per fragment instance and then reused, so onDestroyView removes the
     * same object that was added.
     */
    private ValueEventListener mValueEventListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.voucher_category_fragment, container, false);

        // The fragment must be created with arguments holding "categoryKey"; without them this
        // line or the equals call below throws a NullPointerException.
        categoryString = getArguments().getString("categoryKey");

        progressBar = rootView.findViewById(R.id.progress);
        voucherList = new ArrayList<>();
        vouchersRecyclerView = rootView.findViewById(R.id.vouchers_list);
        emptyLayout = rootView.findViewById(R.id.empty_voucher_tab);

        mDatabase = FirebaseDatabase.getInstance();

        // "Popular" uses the list HomeFragment already holds, so no reference or listener is set
        // up and mReference stays null.
        if(categoryString.equals("Popular")){
            vouchersAdapter = new VouchersAdapter(mContext,HomeFragment.popularVouchers,null);
        }else {

            vouchersAdapter = new VouchersAdapter(mContext, voucherList, null);
            // The category node only lists voucher keys; each one is resolved from the "vouchers" node
            mReference = mDatabase.getReference()
                    .child("category")
                    .child("vouchers")
                    .child(categoryString);
            voucherReference = mDatabase.getReference().child("vouchers");
            attachDatabaseReadListener();

        }
        // One vertical span gives a single column.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        vouchersRecyclerView.setLayoutManager(mLayoutManager);
        vouchersRecyclerView.setAdapter(vouchersAdapter);
        vouchersAdapter.setOnItemClickListener(onItemClickListener);

        return rootView;
    }

    /**
     * The position indexes the same list the adapter was built on: HomeFragment.popularVouchers
     * for "Popular", voucherList otherwise. Voucher is Serializable, so it can go into the Intent
     * as an extra.
     */
    VouchersAdapter.OnItemClickListener onItemClickListener = new VouchersAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Voucher clickedVoucher;
            if(!categoryString.equals("Popular")) {
                clickedVoucher = voucherList.get(position);
            }else {
                clickedVoucher = HomeFragment.popularVouchers.get(position);
            }
            Intent detailIntent = new Intent(getActivity(),VoucherDetailActivity.class);
            detailIntent.putExtra("voucher",clickedVoucher);
            startActivity(detailIntent);
        }
    };


    /**
     * Needs mReference and voucherReference, which only the non-"Popular" branch of onCreateView
     * sets. The progress bar shows until the first key snapshot or an error arrives.
     */
    private void attachDatabaseReadListener() {
        if (mValueEventListener == null) {
            mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Cleared on each key snapshot so that a changed key list rebuilds the list
                    // rather than appending duplicates.
                    vouchersAdapter.clear();
                    // A missing or empty category node swaps the list for the empty layout.
                    if (!dataSnapshot.hasChildren()){
                        vouchersRecyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                        vouchersRecyclerView.setVisibility(View.VISIBLE);
                    }
                    for (DataSnapshot ds : dataSnapshot.getChildren()){
                        // Each child's value is a voucher key string, used as the child name under
                        // the vouchers node.
                        String current_key = ds.getValue(String.class);
                        DatabaseReference current_voucher_reference = voucherReference.child(current_key);
                        // Each voucher is fetched once, asynchronously, so items are appended in
                        // whatever order the reads return, after the bar is hidden. For keys A and
                        // B: the list is cleared, two reads start, the bar hides, then A and B
                        // appear as each read completes.
                        current_voucher_reference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Voucher voucher = dataSnapshot.getValue(Voucher.class);
                                // A key with no voucher record yields null and is skipped, so the
                                // list can hold fewer items than the category lists keys.
                                if (voucher != null) {
                                    // The popular flag is set here from HomeFragment's key list,
                                    // not read from the record.
                                    if (HomeFragment.popularVoucherKeys.contains(voucher.getVoucher_key())){
                                        voucher.setIs_popular(true);
                                    }
                                    vouchersAdapter.add(voucher);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),"loading failed, check internet connection",Toast.LENGTH_LONG).show();
                }
            };

        }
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

}
