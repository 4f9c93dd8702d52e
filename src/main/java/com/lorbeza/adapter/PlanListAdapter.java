/*
 * Binds each PlanItem to a card showing name, validity, price, an optional discount with the
 * original price struck through, a credit line, a checkout button and a list of HTML feature
 * lines. onBindViewHolder works out the price paid from the discount type, then picks what to show
 * from that result, the enquiry status and the disabled flag. Feature rows are built in code for
 * each bind, after the container is emptied, because holders are reused. Only the checkout button
 * reports taps, to the PlanClickListener by position, so a card whose button is hidden cannot be
 * picked.
 */
package com.lorbeza.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import model.PlanItem;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

    Context context;
    /**
     * Applied as each card's width in pixels or as a LayoutParams constant.
     */
    int width;
    private ArrayList<PlanItem> plans;
    private PlanClickListener listener;

    public PlanListAdapter(ArrayList<PlanItem> plans, Context context, int width, int height, PlanClickListener listener) {
        this.plans = plans;
        this.context = context;
        this.width = width;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (plans != null) ? plans.size() : 0;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        // Empties the feature rows first, so even a null item leaves no rows from an earlier plan
        // on a recycled card.
        holder.featuresLayout.removeAllViews();

        PlanItem item = plans.get(position);

        if (item != null) {
            TextView name = holder.name;
            TextView amount = holder.amount;
            TextView discountAmount = holder.discountAmount;
            TextView originalAmount = holder.originalAmount;
            TextView credit = holder.credit;
            TextView validity = holder.validity;
            Button action = holder.checkoutButton;
            ImageView image = holder.offerImage;
            LinearLayout featuresContainer = holder.featuresLayout;

            name.setText(item.getName());
            validity.setText(item.getValidity());

            // "##.##" prints at most two decimal places and drops trailing zeros, so 450.0 prints
            // "450" and 12.5 prints "12.5".
            DecimalFormat df = new DecimalFormat("##.##");

            String price = item.getCurrency() + " " + df.format(item.getAmount());
            // Stays 0 when there is no discount, which sends the card to the plain-price branch
            // below.
            double amountPaid = 0;
            String offerText = "";

            //check for discount
            if (item.getDiscount() > 0) {
                image.setVisibility(View.VISIBLE);
                double discount;

                // Discount type "2" treats getDiscount as a percentage of the amount; any other
                // type treats it as a flat amount in the plan's currency.
                if (item.getDiscountType().equalsIgnoreCase("2")) {
                    discount = item.getAmount() * (item.getDiscount() / 100);

                    if (item.getCountryCode().equalsIgnoreCase("91")) {
                        // For country code "91" the figure is rounded to a whole number; elsewhere
                        // it keeps up to two decimals.
                        offerText = Math.round(item.getDiscount()) + "%" + " - OFF";
                    } else {
                        offerText = df.format(item.getDiscount()) + "%" + " - OFF";
                    }
                } else {
                    discount = item.getDiscount();

                    if (item.getCountryCode().equalsIgnoreCase("91")) {
                        offerText = " " + "Flat" + " " + item.getCurrency() + " " + Math.round(discount) + " /-" + " OFF";
                    } else {
                        offerText = " " + "Flat" + " " + item.getCurrency() + " " + df.format(discount) + " /-" + " OFF";
                    }
                }

                // Example with a flat discount: amount 500 and discount 50 give amountPaid 450, so
                // the card shows "<currency> 450" with "<currency> 500" struck through.
                amountPaid = item.getAmount() - discount;
            } else {
                image.setVisibility(View.GONE);
            }

            //check for deduction
            if (amountPaid > 0) {
                if (item.getCountryCode().equalsIgnoreCase("91")) {
                    amount.setText(item.getCurrency() + " " + Math.round(amountPaid));
                } else {
                    amount.setText(item.getCurrency() + " " + df.format(amountPaid));
                }
                discountAmount.setText(offerText);
                originalAmount.setText(price);

                discountAmount.setVisibility(View.VISIBLE);
                originalAmount.setVisibility(View.VISIBLE);
                // Takes the amount view's paint flags and adds strike-through before applying them
                // to the original price.
                originalAmount.setPaintFlags(amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                amount.setText(price);
                discountAmount.setVisibility(View.GONE);
                originalAmount.setVisibility(View.GONE);
            }

            // Enquiry status "2" hides the credit line; other plans show the credit count followed
            // by " Credit".
            if (item.getEnquiryStatus().equalsIgnoreCase("2")) {
                credit.setVisibility(View.GONE);
            } else {
                credit.setVisibility(View.VISIBLE);
                credit.setText(item.getCredit() + " " + "Credit");
            }

            // A disabled plan loses its button unless it is an enquiry plan. Enquiry plans keep
            // the button, relabelled for enquiry; the others show the buy label.
            action.setVisibility(View.VISIBLE);
            // Visibility and label are reset before the checks because a recycled card may carry a
            // hidden button or the enquiry label.
            action.setText(context.getResources().getString(R.string.editor_action_buy_plan));
            if (item.isDisabled() && !item.getEnquiryStatus().equalsIgnoreCase("2")) {
                action.setVisibility(View.GONE);
            } else if (item.getEnquiryStatus().equalsIgnoreCase("2")) {
                action.setText(context.getResources().getString(R.string.action_enquiry_plan));
            }

            featuresContainer.removeAllViews();
            if (item.getFeatures() != null) {
                for (int i = 0; i < item.getFeatures().size(); i++) {

                    LinearLayout lHorizontal = new LinearLayout(context);
                    lHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView title = new AppCompatTextView(context);
                    AppCompatImageView tick = new AppCompatImageView(context);

                    tick.setImageResource(R.drawable.ic_tick_inside_circle);

                    // From API level N the two-argument fromHtml with compact mode is used;
                    // earlier versions only have the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        title.setText(Html.fromHtml(item.getFeatures().get(i), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        title.setText(Html.fromHtml(item.getFeatures().get(i)));
                    }

                    LinearLayout.LayoutParams tickParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tick.setLayoutParams(tickParams);
                    LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are raw pixels: 30 between the tick and the text, and 15 above each
                    // feature row.
                    lpTitle.setMargins(30, 0, 0, 0);
                    title.setLayoutParams(lpTitle);
                    layoutParam.setMargins(0, 15, 0, 0);
                    lHorizontal.setGravity(Gravity.CENTER_VERTICAL);
                    lHorizontal.setLayoutParams(layoutParam);
                    lHorizontal.addView(tick);
                    lHorizontal.addView(title);
                    featuresContainer.addView(lHorizontal);
                }
            }

            RelativeLayout rrCard = holder.cardLayout;
            ViewGroup.LayoutParams params = rrCard.getLayoutParams();

            // Only the width is applied here.
            params.width = width;

            rrCard.requestLayout();
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout_plan, parent, false);
        return new PlanViewHolder(view, listener);
    }

    public interface PlanClickListener {
        void onPlanClick(int position);
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView name;
        AppCompatTextView amount;
        AppCompatTextView discountAmount;
        AppCompatTextView originalAmount;
        AppCompatTextView credit;
        AppCompatTextView validity;
        AppCompatButton checkoutButton;
        LinearLayout featuresLayout;
        AppCompatImageView offerImage;
        RelativeLayout cardLayout;
        PlanClickListener listener;

        public PlanViewHolder(View view, PlanClickListener listener) {
            super(view);
            name = view.findViewById(R.id.txtPlanName);
            amount = view.findViewById(R.id.txtPlanAmount);
            discountAmount = view.findViewById(R.id.txtPlanAmountDiscount);
            originalAmount = view.findViewById(R.id.txtPlanAmountOriginal);
            credit = view.findViewById(R.id.txtPlanCredit);
            validity = view.findViewById(R.id.txtPlanValidity);
            offerImage = view.findViewById(R.id.imgOffer);
            checkoutButton = view.findViewById(R.id.btnCheckout);
            featuresLayout = view.findViewById(R.id.llMain);
            cardLayout = view.findViewById(R.id.rrCard);
            this.listener = listener;

            // Taps on the rest of the card are not handled.
            checkoutButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's position at tap time.
            listener.onPlanClick(getAdapterPosition());
        }
    }
}
