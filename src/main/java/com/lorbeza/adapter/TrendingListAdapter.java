/*
 * Shows CategoryItem entries as fixed-size image cards and reports card taps to a
 * TrendingClickListener by position. onBindViewHolder sizes each card to the width and height
 * given at construction and sets the item's name as the image's content description. It then
 * builds the image URL from a folder string resource chosen by the item's flags and loads it, or
 * clears the image when the file name is blank. The stored context supplies both the inflater and
 * the folder strings.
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

import model.CategoryItem;

public class TrendingListAdapter extends RecyclerView.Adapter<TrendingListAdapter.TrendingViewHolder> {

    int width, height;
    private ArrayList<CategoryItem> items;
    Context context;
    private TrendingClickListener listener;

    public TrendingListAdapter(ArrayList<CategoryItem> items, Context context, int width, int height, TrendingClickListener listener) {
        this.items = items;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never indexes into it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(TrendingViewHolder holder, int position) {
        CategoryItem item = items.get(position);

        AppCompatImageView image = holder.image;
        CardView card = holder.card;

        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.height = height;
        params.width = width;

        // requestLayout makes the new size take effect on a recycled card.
        card.requestLayout();

        // The name is what screen readers announce for the image.
        image.setContentDescription(item.getName());

        String fileName = item.getImage();

        if (!BusinessPrefs.isBlankValue(fileName)) {
            String folder;

            // The festival flag is checked first, so an item flagged as both festival and category
            // uses the festival folder; an item with neither flag uses the promo cover folder.
            if (item.isFestival()) {
                folder = context.getResources().getString(R.string.img_festival_trending_icon);
            } else if (item.isCategory()) {
                folder = context.getResources().getString(R.string.img_category_trending_icon);
            } else {
                folder = context.getResources().getString(R.string.img_promo_cover);
            }

            // Joined with no separator, so the folder string must carry its own slashes; unlike
            // the other image adapters no size query is added.
            String imageUrl = Global.apiUrl + folder + fileName;

            ImageLoader.load(image, imageUrl, ImageLoader.PHOTO);
        } else {
            // Clears the previous image on a recycled holder.
            image.setImageDrawable(null);
        }
    }

    @Override
    public TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cards_layout_tending, parent, false);
        return new TrendingViewHolder(view, listener);
    }

    public interface TrendingClickListener {
        void onItemClick(int position);
    }

    public static class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView image;
        CardView card;
        TrendingClickListener listener;

        public TrendingViewHolder(View itemView, TrendingClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            card = itemView.findViewById(R.id.llCards);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's position at tap time.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
