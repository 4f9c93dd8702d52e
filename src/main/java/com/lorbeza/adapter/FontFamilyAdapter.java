/*
 * Lists font families as rows that each draw the same preview text in that family's typeface, so a
 * font is picked by how it looks. Rows are text views built in code, not inflated. On each bind
 * the FontProvider gives the typeface for the family name, and that name becomes the row's content
 * description so it is still announced. A tap reports only the position, which the listener maps
 * back to its families list.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import text.editor.fonts.FontProvider;

/**
 * Lists the font families, each row showing the preview text in that family's typeface. A tap
 * reports the family's position.
 */
public class FontFamilyAdapter extends RecyclerView.Adapter<FontFamilyAdapter.FontViewHolder> {

    private List<String> families;
    Context context;
    private Listener listener;
    private String previewText;
    private FontProvider fontProvider;

    public FontFamilyAdapter(List<String> families, Context context, Listener listener, String previewText, FontProvider fontProvider) {
        this.families = families;
        this.context = context;
        this.listener = listener;
        this.previewText = previewText;
        this.fontProvider = fontProvider;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (families != null) ? families.size() : 0;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        String family = families.get(position);
        holder.preview.setText(previewText);
        // The typeface is looked up on every bind, so a recycled row always shows its new family.
        holder.preview.setTypeface(fontProvider.getTypeface(family));
        holder.preview.setContentDescription(family);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatTextView preview = new AppCompatTextView(context);
        // RecyclerView.LayoutParams are set directly because the text view is itself the item view
        // and has no layout file.
        preview.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Turns 8 dp into pixels for this screen, e.g. 16 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        preview.setPadding(padding, padding, padding, padding);
        preview.setGravity(Gravity.CENTER);
        // One line per row keeps every row the same height even for a long preview text.
        preview.setMaxLines(1);
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return new FontViewHolder(preview, listener);
    }

    public interface Listener {
        void onFontFamilySelected(int position);
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView preview;

        public FontViewHolder(AppCompatTextView itemView, Listener listener) {
            super(itemView);
            preview = itemView;
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Taps while the row has no position, such as during a removal animation, are
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onFontFamilySelected(position);
                }
            });
        }
    }
}
