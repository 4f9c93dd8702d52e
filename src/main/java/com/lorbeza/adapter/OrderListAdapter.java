/*
 * Binds each Order in a list to a card showing plan name, amount with currency code, date, id,
 * payment status and an expired-plan label, and reports card taps to an OrderClickListener by
 * position. onCreateViewHolder inflates the card and passes the listener to the holder, which
 * makes the whole card clickable; onBindViewHolder fills one holder per position. The stored
 * context is used only to look up colours and strings while binding. Each status branch sets the
 * amount colour, the status colour and the status text together, so a recycled card never keeps a
 * previous order's look.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.R;

import java.util.ArrayList;

import core.Order;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    private ArrayList<Order> items;
    Context context;
    private OrderClickListener listener;

    public OrderListAdapter(ArrayList<Order> items, Context context, OrderClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding is never reached for it.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order item = items.get(position);

        // A null entry leaves the holder showing whatever it held from its last bind.
        if (item != null) {
            TextView name = holder.name;
            TextView amount = holder.price;
            TextView date = holder.date;
            TextView number = holder.number;
            TextView status = holder.paymentStatus;
            TextView planStatus = holder.planStatus;

            name.setText(item.getPlan());
            // Shown as the currency code, one space, then the amount as the model returns it.
            amount.setText(item.getCurrencyCode() + " " + item.getAmount());
            date.setText(item.getDate());
            number.setText(item.getId());

            // Status codes map as "2" to the success colour and label, "3" to cancelled, "1" to
            // pending, and every other value to failed; getStatus must not return null.
            if (item.getStatus().equalsIgnoreCase("2")) {
                amount.setTextColor(context.getResources().getColor(R.color.colorSuccess));
                status.setTextColor(context.getResources().getColor(R.color.colorSuccess));
                status.setText(context.getResources().getString(R.string.label_payment_success));
            } else if (item.getStatus().equalsIgnoreCase("3")) {
                amount.setTextColor(context.getResources().getColor(R.color.colorCancelled));
                status.setTextColor(context.getResources().getColor(R.color.colorCancelled));
                status.setText(context.getResources().getString(R.string.label_payment_cancel));
            } else if (item.getStatus().equalsIgnoreCase("1")) {
                amount.setTextColor(context.getResources().getColor(R.color.colorPending));
                status.setTextColor(context.getResources().getColor(R.color.colorPending));
                status.setText(context.getResources().getString(R.string.label_payment_pending));
            } else {
                amount.setTextColor(context.getResources().getColor(R.color.colorFailed));
                status.setTextColor(context.getResources().getColor(R.color.colorFailed));
                status.setText(context.getResources().getString(R.string.label_payment_failed));
            }

            // The label is hidden in the other branch because holders are reused across rows.
            if (item.isExpired()) {
                planStatus.setText(context.getResources().getString(R.string.label_plan_expired));
                planStatus.setVisibility(View.VISIBLE);
            } else {
                planStatus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is used for inflation, so the view takes the RecyclerView's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_order_list, parent, false);
        return new OrderViewHolder(view, listener);
    }

    public interface OrderClickListener {
        void onOrderClick(int position);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView name;
        AppCompatTextView price;
        AppCompatTextView date;
        AppCompatTextView number;
        AppCompatTextView paymentStatus;
        AppCompatTextView planStatus;
        OrderClickListener listener;

        public OrderViewHolder(View view, OrderClickListener listener) {
            super(view);
            name = view.findViewById(R.id.txtPlanName);
            price = view.findViewById(R.id.txtPlanPrice);
            date = view.findViewById(R.id.txtOrderDate);
            number = view.findViewById(R.id.txtOrderNumber);
            paymentStatus = view.findViewById(R.id.txtPaymentStatus);
            planStatus = view.findViewById(R.id.txtPlanStatus);
            this.listener = listener;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's position at tap time, not the position it was bound at.
            listener.onOrderClick(getAdapterPosition());
        }
    }
}
