/*
 * Shows BusinessType2 items as fixed-size image cards, with null entries in the list standing in
 * for a loading card. getItemViewType returns 0 for a real item and 1 for a null one,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the holder's
 * class. Both card kinds get the width and height given at construction, so loading cards take the
 * same space as photos. Photo taps reach the PhotoClickListener only when the holder's position is
 * still inside the list.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.BusinessPrefs;
import com.lorbeza.Global;
import com.lorbeza.R;
import com.lorbeza.common.ImageLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import model.BusinessType2;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Written straight into LayoutParams, so they are pixel sizes or the MATCH_PARENT and
     * WRAP_CONTENT constants.
     */
    int width, height;

    private ArrayList<BusinessType2> items;
    private PhotoClickListener listener;

    public PhotoListAdapter(ArrayList<BusinessType2> items, int width, int height, Context context, PhotoClickListener listener) {
        this.items = items;
        this.height = height;
        this.width = width;
        this.listener = listener;
    }

    /**
     * Only resizes the card; the loading layout has nothing else to bind.
     */
    private void applyItemSize(LoadingViewHolder holder, int position) {
        CardView card = holder.card;

        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.height = height;
        params.width = width;

        card.requestLayout();
    }

    private void bindPhoto(PhotoViewHolder holder, int position) {
        // A null list reports zero items, so this is only a guard.
        if (items == null) {
            return;
        }

        BusinessType2 item = items.get(position);

        // Null entries are normally bound as loading cards, so this is reached only if the list
        // changed between view-type lookup and binding.
        if (item == null) {
            return;
        }

        CardView card = holder.card;
        AppCompatImageView image = holder.image;

        ViewGroup.LayoutParams params = card.getLayoutParams();

        params.height = height;
        params.width = width;
        // requestLayout makes the new size take effect on a recycled card that was already laid
        // out.
        card.requestLayout();

        try {
            String fileName = item.getImage();
            if (!BusinessPrefs.isBlankValue(fileName)) {
                // For a file name "a.jpg" this asks for apiUrl + "images/a.jpg?size=150".
                String imageUrl = Global.apiUrl + "images/" + fileName + "?size=150";
                ImageLoader.load(image, imageUrl, ImageLoader.PHOTO);
            } else {
                // Clears the previous image on a recycled holder.
                image.setImageDrawable(null);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    // A null entry stands for the loading footer (type 1)
    @Override
    public int getItemViewType(int position) {
        // For a list [item, null], position 0 gives type 0 and position 1 gives type 1.
        int result = 0;
        if (items == null) {
            result = 1;
        } else if (items.get(position) == null) {
            result = 1;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            bindPhoto((PhotoViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            applyItemSize((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 gets a photo card; every other value gets a loading card.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_photo, parent, false);
            return new PhotoViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * A non-static inner class so that onClick can read the adapter's current items.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView image;
        CardView card;
        PhotoClickListener listener;

        public PhotoViewHolder(View itemView, PhotoClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            card = itemView.findViewById(R.id.llCards);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The click is forwarded only while the backing list exists and holds the position.
            if (items != null) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION && items.size() > getAdapterPosition()) {
                    listener.onItemClick(getAdapterPosition());
                }
            }
        }
    }

    /**
     * Keeps only the card, which applyItemSize resizes.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        CardView card;

        public LoadingViewHolder(final View itemView) {
            super(itemView);
            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
            card = itemView.findViewById(R.id.llCards);
        }
    }

    public interface PhotoClickListener {
        void onItemClick(int position);
    }
}
