/*
 * Shows BusinessType2 items as fixed-size image cards and reports card taps to a
 * RecommendedClickListener by position. onCreateViewHolder inflates each card from the stored
 * context and gives the listener to the holder, which registers the whole card as clickable.
 * onBindViewHolder resizes the card to the width and height given at construction, then loads the
 * item's image or clears it.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.BusinessPrefs;
import com.lorbeza.Global;
import com.lorbeza.R;
import com.lorbeza.common.ImageLoader;

import java.util.ArrayList;

import model.BusinessType2;

public class RecommendedListAdapter extends RecyclerView.Adapter<RecommendedListAdapter.RecommendedViewHolder> {

    Context context;
    /**
     * Applied to each card's LayoutParams, so they are pixel sizes or the MATCH_PARENT and
     * WRAP_CONTENT constants.
     */
    int width, height;
    private ArrayList<BusinessType2> items;
    private RecommendedClickListener listener;

    public RecommendedListAdapter(ArrayList<BusinessType2> items, Context context, int width, int height, RecommendedClickListener listener) {
        this.items = items;
        this.context = context;
        this.height = height;
        this.width = width;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder never indexes into it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecommendedViewHolder holder, int position) {
        BusinessType2 item = items.get(position);

        AppCompatImageView image = holder.image;
        CardView card = holder.card;

        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.height = height;
        params.width = width;

        // requestLayout makes the new size take effect on a recycled card that was already laid
        // out.
        card.requestLayout();

        String fileName = item.getImage();

        // A blank file name clears the image. Otherwise the URL is apiUrl + "images/" + file name +
        // "?size=150".
        if (!BusinessPrefs.isBlankValue(fileName)) {
            String imageUrl = Global.apiUrl + "images/" + fileName + "?size=150";

            ImageLoader.load(image, imageUrl, ImageLoader.PHOTO);
        } else {
            // Clears the previous image on a recycled holder.
            image.setImageDrawable(null);
        }
    }

    @Override
    public RecommendedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cards_layout_recommanded, parent, false);
        return new RecommendedViewHolder(view, listener);
    }

    public interface RecommendedClickListener {
        void onItemClick(int position);
    }

    public static class RecommendedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView image;
        CardView card;
        RecommendedClickListener listener;

        public RecommendedViewHolder(View itemView, RecommendedClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            card = itemView.findViewById(R.id.llCards);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's position at tap time, which can differ from the bound position
            // after list changes.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
