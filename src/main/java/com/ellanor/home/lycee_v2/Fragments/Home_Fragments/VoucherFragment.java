/*
 * Shows a horizontally auto-scrolling strip of highlighted vouchers above a tabbed pager of
 * voucher categories. onCreateView sizes the layout, wires the pager and highlights list, then
 * attaches a persistent listener on highlights/vouchers. Each child there holds a voucher key,
 * which is resolved by a one-shot read of vouchers/<key> and added to the highlights adapter. Each
 * highlights snapshot clears the adapter, starts these reads and restarts the single scroll loop.
 * onDetach stops the loop and removes the persistent listener. Tapping a highlight in the first
 * half of the adapter's range opens the voucher detail screen.
 */
package com.ellanor.home.lycee_v2.Fragments.Home_Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ellanor.home.lycee_v2.Activities.VoucherDetailActivity;
import com.ellanor.home.lycee_v2.Adapters.VoucherFragmentPagerAdapter;
import com.ellanor.home.lycee_v2.Adapters.VoucherHighlightsAdapter;
import com.ellanor.home.lycee_v2.Adapters.VouchersAdapter;
import com.ellanor.home.lycee_v2.MainActivity;
import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoucherFragment extends Fragment {

    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference, voucherReference;

    private ProgressBar progressBar;

    private List<Voucher> voucherList;
    private RecyclerView vouchersRecyclerView;
    private VouchersAdapter vouchersAdapter;

    private List<Voucher> highlightsList;
    private RecyclerView highlightsRecyclerView;
    private VoucherHighlightsAdapter highlightsAdapter;

    private ValueEventListener mValueEventListener;

    public static final String HIGHLIGHT_KEY = "highlight";

    private Context mContext;

    private DisplayMetrics displayMetrics;
    /**
     * Counts completed per-key reads for the current highlights snapshot, including reads that
     * returned no voucher. It is reset to zero on each snapshot.
     */
    private long highlightCount;

    /**
     * Chosen once per view creation. The smooth-scroll target is random + 1, so it lands on a
     * position from 1 to 8.
     */
    private int random;
    TabLayout mTabLayout;
    FrameLayout simpleFrameLayout;

    VoucherHighlightsAdapter.OnItemClickListener onItemClickListener
            = new VoucherHighlightsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // Folds the position into the adapter's range, and only the first half of that range
            // opens details. For example, with 20 items, position 23 gives 3, which is below 10
            // and opens; position 15 is 10 or more and is ignored.
            int required_position = position % highlightsAdapter.getItemCount();
            if (required_position < (highlightsAdapter.getItemCount() / 2)){
                Voucher highlight = highlightsList.get(position % highlightsAdapter.getItemCount());

                Intent intent = new Intent(getActivity(), VoucherDetailActivity.class);
                intent.putExtra("voucher", highlight);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.vouchers_fragment, container, false);

        progressBar = rootView.findViewById(R.id.progress);

        displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout vouchersLayout = rootView.findViewById(R.id.vouchers_linear_layout);
        ViewGroup.LayoutParams params = vouchersLayout.getLayoutParams();
        // The voucher area takes the screen height minus 130 dp. For example, 1920 px at density 3
        // gives 1920 - 390 = 1530 px.
        params.height = Math.round(displayMetrics.heightPixels - (displayMetrics.density * 130));

        TabLayout mTabLayout = rootView.findViewById(R.id.voucher_sliding_tabs);
        ViewPager viewPager = rootView.findViewById(R.id.viewpager);

        VoucherFragmentPagerAdapter adapter = new VoucherFragmentPagerAdapter(getActivity(),
                getChildFragmentManager(), MainActivity.CATEGORY_LIST);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        highlightsList = new ArrayList<>();
        highlightsAdapter = new VoucherHighlightsAdapter(getContext(), highlightsList);
        highlightsRecyclerView = rootView.findViewById(R.id.highlights_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        highlightsRecyclerView.setLayoutManager(mLayoutManager);
        highlightsRecyclerView.setAdapter(highlightsAdapter);

        highlightsAdapter.setOnItemClickListener(onItemClickListener);
        // Treats half the adapter count as the loop length. When the first fully visible position
        // is a nonzero multiple of it, the list jumps back to 0; for example, with 20 items,
        // reaching position 10 resets to 0. The zero check avoids a modulo by zero when the
        // adapter is empty. A result of -1, meaning no fully visible item, never triggers the
        // jump.
        highlightsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItemVisible = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int itemCount = (highlightsAdapter.getItemCount() / 2);
                if (itemCount != 0) {
                    if (firstItemVisible != 0) {
                        if ((firstItemVisible % itemCount) == 0){
                            recyclerView.getLayoutManager().scrollToPosition(0);
                        }
                    }
                }
            }
        });

        //Firebase initializations...
        mDatabase = FirebaseDatabase.getInstance();

        // Generate a number between 0 and 7
        Random rand = new Random();
        random = rand.nextInt(8);

        mReference = mDatabase.getReference().child("highlights").child("vouchers");

        voucherReference = mDatabase.getReference().child("vouchers");

        attachDatabaseReadListener();

        return rootView;
    }

    public void autoScroll() {
        // A new highlights snapshot restarts the one scroll loop instead of starting another.
        handler.removeCallbacks(runnable);
        // A zero delay queues the runnable on the handler's thread instead of running it inline.
        handler.postDelayed(runnable, 0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the runnable runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Reposts itself with no delay and shifts 2px each run. removeCallbacks in onDetach stops it;
     * autoScroll restarts it.
     */
    final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            highlightsRecyclerView.scrollBy(2, 0); // horizontal scrolling
            // With no delay, each run is queued right after the previous one. Scroll speed
            // therefore depends on how often the message queue is drained, not on a fixed
            // interval.
            handler.postDelayed(this, 0);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the scroll loop and the persistent highlights listener are removed here. Per-key
        // one-shot reads already in flight are not removed.
        handler.removeCallbacks(runnable);
        if (mValueEventListener != null){
            mReference.removeEventListener(mValueEventListener);
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        mContext = context;
    }

    private void attachDatabaseReadListener() {
        // The listener is created only once, so the instance added here is the same one onDetach
        // removes.
        if (mValueEventListener == null) {
            mValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Each new highlights snapshot rebuilds the strip from scratch.
                    highlightsAdapter.clear();

                    highlightCount = 0;

                    for (DataSnapshot keySnapshot : dataSnapshot.getChildren()) {
                        // Each highlight child holds a voucher key string that is looked up under
                        // the vouchers node.
                        String key = keySnapshot.getValue(String.class);

                        DatabaseReference reference = voucherReference.child(key);

                        reference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                Voucher voucher = dataSnapshot.getValue(Voucher.class);

                                // The counter goes up before the null check, so it counts every
                                // returned read. The smooth scroll fires only when the tenth read
                                // returns a voucher; with fewer than 10 keys it never fires.
                                highlightCount += 1;

                                if (voucher != null) {
                                    highlightsAdapter.add(voucher);

                                    if (highlightCount == 10) {
                                        progressBar.setVisibility(View.GONE);

                                        //scroll to a random voucher
                                        highlightsRecyclerView.smoothScrollToPosition(random + 1);
                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Runs as soon as the per-key reads are queued, before any of them return.
                    // Hiding the spinner at 10 items only repeats this.
                    progressBar.setVisibility(View.GONE);
                    autoScroll();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                }
            };
        }
        // The spinner is shown before attaching, and the first snapshot or a cancel hides it.
        progressBar.setVisibility(View.VISIBLE);
        mReference.addValueEventListener(mValueEventListener);
    }
}
