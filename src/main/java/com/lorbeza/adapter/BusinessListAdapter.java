/*
 * Binds each Business in a list to a row showing its name, type name and logo, and reports row
 * taps to a BusinessClickListener by position. onCreateViewHolder inflates the row from the stored
 * context and gives the listener to each holder, which registers itself as the whole row's click
 * handler. onBindViewHolder then fills that holder's views for one position. The list is kept by
 * reference, so any change to it must be followed by the matching RecyclerView notify call before
 * the next layout.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.BusinessPrefs;
import com.lorbeza.Global;
import com.lorbeza.R;
import com.lorbeza.common.ImageLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import model.Business;

public class BusinessListAdapter extends RecyclerView.Adapter<BusinessListAdapter.BusinessViewHolder> {

    /**
     * May be null; getItemCount then reports 0, so onBindViewHolder is never asked to index into
     * it.
     */
    private ArrayList<Business> items;
    Context context;
    private BusinessClickListener listener;

    public BusinessListAdapter(ArrayList<Business> items, Context context, BusinessClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(BusinessViewHolder holder, int position) {
        Business item = items.get(position);

        TextView name = holder.name;
        TextView type = holder.type;
        AppCompatImageView logo = holder.logo;

        name.setText(item.getName());
        type.setText(item.getTypeName());

        // The highlight flag is a string, and only "1" (in any case) colours the name and type;
        // other rows get the layout's colours back. The call must not return null, or
        // equalsIgnoreCase throws.
        if (item.getDefault().equalsIgnoreCase("1")) {
            name.setTextColor(Color.parseColor("#F5515E"));
            type.setTextColor(Color.parseColor("#F5515E"));
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary));
            type.setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary));
        }

        // Clearing first keeps a recycled holder from showing the previous row's logo when this
        // row's logo is blank or fails to decrypt or load.
        logo.setImageDrawable(null);
        try {
            String encryptedLogo = item.getLogo();

            if (!BusinessPrefs.isBlankValue(encryptedLogo)) {

                // The logo file name is stored encrypted
                String logoName = new String(Global.cipher.decrypt(encryptedLogo))
                        .trim();

                // The parts are joined with no separator, so any slashes must already be in
                // baseUrl, folderName or the decrypted name.
                ImageLoader.load(logo, Global.baseUrl + Global.folderName + logoName, ImageLoader.LOGO);
            }
        } catch (Exception e) {
            // A failure is recorded and the row still shows its name and type, with the logo left
            // empty.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_layout_business_list, parent, false);
        return new BusinessViewHolder(view, listener);
    }

    public interface BusinessClickListener {
        void onItemClick(int position);
    }

    public static class BusinessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView name;
        AppCompatTextView type;
        AppCompatImageView logo;
        BusinessClickListener listener;

        public BusinessViewHolder(View itemView, BusinessClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.txtName);
            type = itemView.findViewById(R.id.txtBusinessType);
            logo = itemView.findViewById(R.id.imgBusinessLogo);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is the holder's position at tap time, which can differ from the
            // position it was bound at once the list has changed.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
