/*
 * Binds category tiles to fixed-size cards in a RecyclerView, using the same card layout as the
 * festival tiles but with only the name as label. Each bind sets the card to the width and height
 * given at construction, sets the text and content description, and loads the picture from the
 * server's images folder or clears it. Holders keep the click listener and pass back just the
 * adapter position, so the caller must resolve it against the same list.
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

import model.CategoryItem;

/**
 * Shows category tiles with their names.
 */
public class OthersAdapter extends RecyclerView.Adapter<OthersAdapter.OthersViewHolder> {

    /**
     * Card size in pixels forced onto each tile when it is bound.
     */
    int width, height;
    private ArrayList<CategoryItem> items;
    Context context;
    private OthersClickListener listener;

    public OthersAdapter(ArrayList<CategoryItem> items, Context context, int width, int height, OthersClickListener listener) {
        this.items = items;
        this.context = context;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(OthersViewHolder holder, int position) {
        CategoryItem item = items.get(position);

        // Params are reset on every bind because recycled cards keep whatever size they last had;
        // requestLayout applies the change.
        ViewGroup.LayoutParams params = holder.card.getLayoutParams();
        params.height = height;
        params.width = width;
        holder.card.requestLayout();

        // The name doubles as the image's description for accessibility.
        holder.image.setContentDescription(item.getName());
        holder.name.setText(item.getName());

        // With a blank image name the drawable is cleared so the tile does not keep a picture from
        // an earlier row.
        if (!BusinessPrefs.isBlankValue(item.getImage())) {
            // Image names are joined to Global.apiUrl plus "images/".
            ImageLoader.load(holder.image, Global.apiUrl + "images/" + item.getImage(), ImageLoader.PHOTO);
        } else {
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    public OthersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, since RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cards_layout_others, parent, false);
        return new OthersViewHolder(view, listener);
    }

    /**
     * Called with the tapped tile's adapter position.
     */
    public interface OthersClickListener {
        void onItemClick(int position);
    }

    public static class OthersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView image;
        AppCompatTextView name;
        CardView card;
        OthersClickListener listener;

        public OthersViewHolder(View itemView, OthersClickListener listener) {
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
