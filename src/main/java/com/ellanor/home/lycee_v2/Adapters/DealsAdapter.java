/*
 * Binds Deal objects into RecyclerView rows: description, popular flame, card image through Glide,
 * prices in Ugx with a savings percentage, and the provider name. The provider name is either one
 * string shared by all rows or, when the constructor gets null, read per row from the Firebase
 * node providers/<provider>/name. The row's tag is used there to drop answers meant for an earlier
 * binding. add keeps the newest deal first, and clicks go to an optional OnItemClickListener with
 * the clicked layout position.
 */
package com.ellanor.home.lycee_v2.Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellanor.home.lycee_v2.Models.Deal;
import com.ellanor.home.lycee_v2.R;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.ViewHolder> {

    /**
     * Package-private and read by ViewHolder.onClick at click time; while it is null, taps on rows
     * do nothing.
     */
    OnItemClickListener mItemClickListener;

    private Context mContext;

    // Deals list to adapt
    private List<Deal> dealList;

    // Provider of Deal
    private String providerName;

    /**
     * Created only when providerName is null, and that is the only case in which onBindViewHolder
     * uses the database.
     */
    private FirebaseDatabase mDatabase;
    /**
     * Overwritten by every bind that looks up a name; each listener captures its own deal and
     * holder, so this field only holds the most recent reference.
     */
    private DatabaseReference mReference;

    /**
     * Constructor for DealsAdapter; without a provider name the name is looked up per deal
     */
    public DealsAdapter(Context context, List<Deal> dealList, String providerName) {
        mContext = context;
        this.dealList = dealList;
        this.providerName = providerName;
        if (providerName == null) {
            mDatabase = FirebaseDatabase.getInstance();
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Deal deal = dealList.get(position);

        // Setting brief_description
        holder.deal_text.setText(deal.getBrief_description());

        // Setting is_popular
        if (deal.is_popular()) {
            holder.deal_popular.setVisibility(View.VISIBLE);
        } else {
            holder.deal_popular.setVisibility(View.GONE);
        }

        // Setting card
        Glide.with(holder.deal_image.getContext())
                .load(deal.getCard())
                .into(holder.deal_image);

        int original_price = deal.getOriginal_price();
        int discount_price = deal.getDiscount_price();

        // Groups digits in threes with the locale's grouping separator, so 1234567 becomes
        // "1,234,567".
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        String formatted_discount = formatter.format(discount_price);

        holder.deal_discount_price.setText("Ugx " + formatted_discount);
        // An original price of 0 means there is no markdown: the struck price and the savings
        // badge are both hidden, and the percentage below is never divided by zero.
        if (original_price != 0) {
            String formatted_original = formatter.format(original_price);
            holder.deal_original_price.setText("Ugx " + formatted_original);
            holder.deal_original_price.setVisibility(View.VISIBLE);
            holder.deal_savings.setVisibility(View.VISIBLE);
            // OR-ing the flag adds the strike-through while keeping the view's other paint flags.
            holder.deal_original_price.setPaintFlags(holder.deal_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Converting to float avoids integer division: 50000 and 35000 give (15000 / 50000) *
            // 100 = 30, shown as " SAVE 30% ", and a result of 33.9 is cut to 33 by the int cast.
            float op_float = original_price;
            float dp_float = discount_price;
            float percentage_float = ((op_float - dp_float) / op_float) * 100;
            int deal_percentage = (int) percentage_float;
            holder.deal_savings.setText(" SAVE " + deal_percentage + "% ");
        } else {
            holder.deal_original_price.setVisibility(View.GONE);
            holder.deal_savings.setVisibility(View.GONE);
        }

        // Setting provider
        if (providerName != null) {
            holder.deal_provider.setText(providerName);

        } else {
            // getting the provider name to set on TextView; the row keeps the provider it shows, so
            // a late answer for a row that was rebound since is dropped.
            holder.itemView.setTag(deal.getProvider());
            // Clears the name left by the row's previous binding, so nothing stale shows while the
            // read is pending.
            holder.deal_provider.setText(null);
            // Uses mDatabase, which the constructor sets only when providerName is null, the same
            // condition that leads to this branch.
            mReference = mDatabase.getReference().child("providers").child(deal.getProvider()).child("name");
            mReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String name = dataSnapshot.getValue(String.class);
                    // Compares the tag by provider id, so a late answer is still applied if the
                    // row was rebound to another deal from the same provider; the name is the same
                    // in that case.
                    if (deal.getProvider().equals(holder.itemView.getTag())) {
                        holder.deal_provider.setText(name);
                    }
                }

                // A cancelled read leaves the provider text empty.
                @Override
                public void onCancelled(DatabaseError error) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dealList.size();
    }

    /**
     * Reversing, appending and reversing again puts the new deal at index 0: [C,B,A] becomes
     * [A,B,C], then [A,B,C,D], then [D,C,B,A]. The list passed in is modified in place.
     */
    public void add(Deal deal) {
        // Order deals by most recent
        Collections.reverse(dealList);
        this.dealList.add(deal);
        // Put most recent deals on top
        Collections.reverse(dealList);
        notifyDataSetChanged();
    }

    /**
     * Empties the very list that was passed to the constructor or addList, because the adapter
     * keeps that reference.
     */
    public void clear() {
        dealList.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps the backing list reference; add, clear and getItemCount act on the new list from then
     * on.
     */
    public void addList(List<Deal> list) {
        this.dealList = list;
    }

    // ViewHolder class to reduce findViewByID functions
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView deal_image;
        public TextView deal_text;
        public TextView deal_provider;
        public TextView deal_original_price;
        public TextView deal_discount_price;
        public TextView deal_savings;
        public ImageView deal_popular;

        /**
         * Looks up each child view once when the holder is created, so binding only sets values on
         * them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            deal_image = itemView.findViewById(R.id.deal_image);
            deal_text = itemView.findViewById(R.id.deal_text);
            deal_provider = itemView.findViewById(R.id.deal_provider);
            deal_original_price = itemView.findViewById(R.id.original_price);
            deal_discount_price = itemView.findViewById(R.id.discount_price);
            deal_savings = itemView.findViewById(R.id.savings_percentage);
            deal_popular = itemView.findViewById(R.id.flame_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getLayoutPosition gives the row's position in the current layout, which indexes
                // dealList directly.
                mItemClickListener.onItemClick(itemView, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
