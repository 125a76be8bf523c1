/*
 * Shows voucher highlights in a RecyclerView whose item count is twice the list length. Positions
 * wrap back onto the list with a modulo, so the strip shows every voucher twice in order. Each row
 * shows the highlight text and a highlight image loaded with Glide, and taps go to an optional
 * OnItemClickListener.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class VoucherHighlightsAdapter extends RecyclerView.Adapter<VoucherHighlightsAdapter.ViewHolder> {

    /**
     * Package-private and read by ViewHolder.onClick at click time; while it is null, taps do
     * nothing.
     */
    OnItemClickListener mItemClickListener;

    private Context mContext;

    // Voucher highlights list to adapt
    private List<Voucher> voucherHighlightsList;

    /**
     * Neither database field is assigned or read in this adapter.
     */
    private FirebaseDatabase mDatabase;
    private DatabaseReference mReference;

    /**
     * The list is stored as given, so add and clear change the caller's list, and a null list only
     * works with getItemCount.
     */
    public VoucherHighlightsAdapter(Context context, List<Voucher> voucherList) {
        mContext = context;
        voucherHighlightsList = voucherList;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlight_voucher, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position % itemCount makes the Adapter to loop through the voucher list
        Voucher voucher = voucherHighlightsList.get(position % voucherHighlightsList.size());

        // Setting highlight_description
        holder.highlights_text.setText(voucher.getHighlight_description());

        // Loads with the adapter's context rather than the row's, so the request is bound to the
        // lifecycle of whatever context the adapter was built with.
        Glide.with(mContext)
                .load(voucher.getHighlight_image())
                .into(holder.highlights_image);

    }

    @Override
    public int getItemCount() {
        // When list is null return 0
        if (voucherHighlightsList == null){
            return 0;
        }
       else {
            // Returns list size multiplied by 2 so the list is shown twice
            return voucherHighlightsList.size() * 2;
        }
    }

    public void add(Voucher voucher) {
        // Throws NullPointerException if the adapter was built with a null list.
        this.voucherHighlightsList.add(voucher);
        notifyDataSetChanged();
    }

    public void clear() {
        voucherHighlightsList.clear();
        notifyDataSetChanged();
    }

    // ViewHolder class to reduce findViewByID functions
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView highlights_image;
        public TextView highlights_text;

        public ViewHolder(View itemView) {
            super(itemView);
            highlights_image = itemView.findViewById(R.id.highlights_image);
            highlights_text = itemView.findViewById(R.id.highlights_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The reported position is the raw adapter position, so it can be up to twice the
                // list size minus one; position 4 in a 3-item list stands for voucher 4 % 3 = 1.
                mItemClickListener.onItemClick(itemView, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
