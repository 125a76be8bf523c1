/*
 * Binds Voucher objects into RecyclerView rows: description, popular flame, provider logo and
 * formatted end date. The logo is either one URL shared by all rows or, when the constructor gets
 * null, read per row from the Firebase node providers/<provider>/logo and drawn with Glide once it
 * arrives. The row's tag is used to drop answers meant for an earlier binding. add keeps the
 * newest voucher first, and clicks go to an optional OnItemClickListener with the clicked layout
 * position.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Models.Voucher;
import com.ellanor.home.lycee_v2.R;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VouchersAdapter extends RecyclerView.Adapter<VouchersAdapter.ViewHolder> {

    /**
     * Package-private and read by ViewHolder.onClick at click time; while it is null, taps on rows
     * do nothing.
     */
    OnItemClickListener mItemClickListener;

    private Context mContext;

    // Voucher list to adapt
    private List<Voucher> voucherList;

    // Logo of the voucher's provider
    private String providerLogo;

    /**
     * Created only when providerLogo is null, and that is the only case in which onBindViewHolder
     * queries the database.
     */
    private FirebaseDatabase mDatabase;
    /**
     * Overwritten by every bind that fetches a logo; each listener captures its own voucher and
     * holder, so only the latest reference stays here.
     */
    private DatabaseReference mReference;


    /**
     * Constructor for the VoucherAdapter
     *
     * @param context the context of the activity or fragment
     */
    public VouchersAdapter(Context context, List<Voucher> voucherList, String providerLogo) {
        mContext = context;
        this.voucherList = voucherList;
        this.providerLogo = providerLogo;
        if (providerLogo == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }
    }

    /**
     * Can be set or replaced at any time, because onClick reads the field when a tap happens.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Voucher voucher = voucherList.get(position);

        // Setting brief_description
        holder.voucher_text.setText(voucher.getBrief_description());

        // Setting is_popular
        if (voucher.is_popular()) {
            holder.voucher_popular.setVisibility(View.VISIBLE);
        } else {
            holder.voucher_popular.setVisibility(View.GONE);
        }

        // Set logo
        if (providerLogo != null) {
            // With a shared logo every row shows the same image, and no lookup is made.
            Glide.with(holder.voucher_image.getContext())
                    .load(providerLogo)
                    .into(holder.voucher_image);

        } else {
            // getting the provider logo to set on ImageView; the row keeps the provider it shows, so
            // a late answer for a row that was rebound since is dropped.
            holder.itemView.setTag(voucher.getProvider());
            // Uses mDatabase, which exists only when providerLogo is null, the same condition that
            // routes binding to this branch.
            mReference = mDatabase.getReference().child("providers").child(voucher.getProvider()).child("logo");
            mReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String logo = dataSnapshot.getValue(String.class);
                    // A null logo leaves the image view showing whatever it held before, possibly
                    // the previous row's logo. A tag match by provider id accepts answers for any
                    // row now bound to a voucher of the same provider.
                    if (logo != null && voucher.getProvider().equals(holder.itemView.getTag())) {
                        Glide.with(holder.voucher_image.getContext())
                                .load(logo)
                                .into(holder.voucher_image);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // do nothing
                }
            });
        }

        // end_date is treated as milliseconds since the epoch, because that is what the Date
        // constructor expects.
        long time_stamp = voucher.getEnd_date();
        Date date = new Date(time_stamp);
        // In this pattern, two single quotes produce one literal apostrophe before the two-digit
        // year; day and month names follow the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d ''yy");
        String formattedDate = sdf.format(date);
        holder.voucher_end_date.setText(formattedDate);
    }

    @Override
    public int getItemCount() {

        return voucherList.size();
    }

    /**
     * Reversing, appending and reversing again puts the new voucher at index 0: [C,B,A] becomes
     * [A,B,C], then [A,B,C,D], then [D,C,B,A]. The caller's list is changed in place.
     */
    public void add(Voucher voucher) {
        // Order vouchers by most recent
        Collections.reverse(voucherList);
        this.voucherList.add(voucher);
        // Put most recent vouchers on top
        Collections.reverse(voucherList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list passed to the constructor or addList, because the adapter holds that same
     * reference.
     */
    public void clear() {
        voucherList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list and redraws; add and clear then act on the new list.
     */
    public void addList(List<Voucher> list) {
        this.voucherList = list;
        notifyDataSetChanged();
    }

    // ViewHolder class to reduce findViewByID functions
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView voucher_image;
        public TextView voucher_text;
        public TextView voucher_end_date;
        public ImageView voucher_popular;

        /**
         * Looks up each child view once per holder, so binding only sets values on cached views.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            voucher_image = itemView.findViewById(R.id.voucher_image);
            voucher_text = itemView.findViewById(R.id.voucher_text);
            voucher_end_date = itemView.findViewById(R.id.voucher_end_date);
            voucher_popular = itemView.findViewById(R.id.flame_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getLayoutPosition gives the row's position in the current layout, which indexes
                // voucherList directly.
                mItemClickListener.onItemClick(itemView, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
