/*
 * Binds festival entries to fixed-size card tiles in a RecyclerView and reports taps by position.
 * Each holder inflates the shared card layout. On every bind the adapter sizes the card to the
 * width and height given at construction, labels it with the name and date, and either loads the
 * picture from the server's images folder or clears it. A tap sends only the holder's adapter
 * position to the listener, which must look the festival up in the same list it gave here.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.BusinessPrefs;
import com.lorbeza.Global;
import com.lorbeza.R;
import com.lorbeza.common.ImageLoader;

import java.util.ArrayList;

import model.FestivalItem;

/**
 * Shows festival tiles with their names and dates.
 */
public class FestivalAdapter extends RecyclerView.Adapter<FestivalAdapter.FestivalViewHolder> {

    /**
     * Tile size in pixels, applied on every bind so all cards match whatever size the layout file
     * gives them.
     */
    int width, height;
    private ArrayList<FestivalItem> items;
    Context context;
    private FestivalClickListener listener;

    public FestivalAdapter(ArrayList<FestivalItem> items, Context context, int width, int height, FestivalClickListener listener) {
        this.items = items;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid instead of throwing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(FestivalViewHolder holder, int position) {
        FestivalItem item = items.get(position);

        // Recycled cards keep their old params, so the size is set again each time; requestLayout
        // makes the new size take effect.
        ViewGroup.LayoutParams params = holder.card.getLayoutParams();
        params.height = height;
        params.width = width;
        holder.card.requestLayout();

        holder.image.setContentDescription(item.getName());
        // The line break puts the date under the name, so each tile shows two lines of text.
        holder.name.setText(item.getName() + "\n" + item.getFestivalDate());

        // Clearing the drawable when there is no image name stops a recycled card from still
        // showing the previous festival's picture.
        if (!BusinessPrefs.isBlankValue(item.getImage())) {
            // Image names are relative to the "images/" path under Global.apiUrl.
            ImageLoader.load(holder.image, Global.apiUrl + "images/" + item.getImage(), ImageLoader.PHOTO);
        } else {
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    public FestivalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is not attached here (false) because RecyclerView adds item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cards_layout_others, parent, false);
        return new FestivalViewHolder(view, listener);
    }

    /**
     * Receives the adapter position of the tapped tile.
     */
    public interface FestivalClickListener {
        void onItemClick(int position);
    }

    public static class FestivalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView image;
        AppCompatTextView name;
        CardView card;
        FestivalClickListener listener;

        public FestivalViewHolder(View itemView, FestivalClickListener listener) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.txtName);
            card = itemView.findViewById(R.id.llCards);
            this.listener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition());
        }
    }
}
