/*
 * Turns a list of coin history entries into RecyclerView rows, one row per entry.
 * onCreateViewHolder inflates the card, and its holder looks up the four text views once.
 * onBindViewHolder then fills them from the entry at the given position. The coin column is signed
 * and coloured by whether the entry carries a non-zero received amount, so each row shows either
 * the received or the redeemed figure, never both.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.BusinessPrefs;
import com.lorbeza.R;

import java.util.ArrayList;

import core.CoinHistoryItem;

/**
 * Binds super coin history rows: the referred user, the note, the date, and the coins received
 * (green, "+N") or redeemed (red, "-N").
 */
public class CoinHistoryAdapter extends RecyclerView.Adapter<CoinHistoryAdapter.CoinHistoryViewHolder> {

    /**
     * Held by reference, so changes the owner makes show up after a notify call. A null list is
     * allowed and reads as empty.
     */
    private ArrayList<CoinHistoryItem> items;
    Context context;

    public CoinHistoryAdapter(ArrayList<CoinHistoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(CoinHistoryViewHolder holder, int position) {
        CoinHistoryItem item = items.get(position);

        holder.referUser.setText(item.getReferUser());
        holder.details.setText(item.getDetails());
        holder.date.setText(item.getDate());

        // A row either brings coins in or spends them; a received amount of "0" or blank means
        // the row is a redemption.
        String received = item.getCoinsReceived();
        // For example, received "25" shows "+25" in the success colour, while received "0" with
        // redeemed "10" shows "-10" in the failed colour.
        if (!BusinessPrefs.isBlankValue(received) && !received.equals("0")) {
            holder.coins.setText("+" + received);
            holder.coins.setTextColor(context.getResources().getColor(R.color.colorSuccess));
        } else {
            holder.coins.setText("-" + item.getCoinsRedeemed());
            holder.coins.setTextColor(context.getResources().getColor(R.color.colorFailed));
        }
    }

    @Override
    public CoinHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the card's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.cards_layout_coin_history, parent, false);
        return new CoinHistoryViewHolder(view);
    }

    public static class CoinHistoryViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView referUser;
        AppCompatTextView details;
        AppCompatTextView date;
        AppCompatTextView coins;

        public CoinHistoryViewHolder(View itemView) {
            super(itemView);
            referUser = itemView.findViewById(R.id.txtReferUser);
            details = itemView.findViewById(R.id.txtDetails);
            date = itemView.findViewById(R.id.txtDate);
            coins = itemView.findViewById(R.id.txtCoins);
        }
    }
}
