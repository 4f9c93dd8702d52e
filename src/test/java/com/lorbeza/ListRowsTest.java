/*
 * Checks that list adapters reset every view they bind, so a recycled row carries nothing from the
 * item it showed before. Each test builds an adapter over two hand-made items, creates one holder
 * and binds it to position 0 and then 1 through rebound, then asserts on the row as the second
 * item should leave it. Helper builders fill only the fields the adapters read for these checks;
 * the last test clicks a holder that was never bound.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.adapter.BusinessListAdapter;
import com.lorbeza.adapter.FestivalAdapter;
import com.lorbeza.adapter.OthersAdapter;
import com.lorbeza.adapter.PhotoListAdapter;
import com.lorbeza.adapter.PlanListAdapter;
import com.lorbeza.adapter.RecommendedListAdapter;
import com.lorbeza.adapter.TrendingListAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Business;
import model.BusinessType2;
import model.CategoryItem;
import model.FestivalItem;
import model.PlanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A row that the list recycles for another item shows only that item: each adapter binds the
 * same holder for the first item and then for the second, as scrolling does.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    /**
     * Rows are inflated under AppTheme through this wrapper, so theme attributes in their layouts
     * resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private RecyclerView parent() {
        // A real parent with a layout manager, so holders inflate their rows against a
        // RecyclerView as in the app.
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        return parent;
    }

    private <H extends RecyclerView.ViewHolder> View rebound(RecyclerView.Adapter<H> adapter) {
        // Every adapter here is created with view type 0.
        H holder = adapter.onCreateViewHolder(parent(), 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding position 1 over position 0 is the recycling step; whatever item 0 set and item 1
        // does not reset is left behind.
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }

    private static ImageView image(View row) {
        return row.findViewById(R.id.img);
    }

    private static Business business(String isDefault, String logo) {
        Business business = new Business();
        // Name derived from the flag, e.g. "Cafe 1" for the default business.
        business.setName("Cafe " + isDefault);
        business.setTypeName("Cafe");
        business.setDefault(isDefault);
        business.setLogo(logo);
        return business;
    }

    private static PlanItem plan(String enquiryStatus, boolean disabled, String feature) {
        PlanItem plan = new PlanItem();
        plan.setName("Plan");
        plan.setCurrency("INR");
        plan.setAmount(499);
        // "1" is not "2", so the discount counts as a flat amount.
        plan.setDiscountType("1");
        plan.setCountryCode("91");
        plan.setEnquiryStatus(enquiryStatus);
        plan.setCredit("30");
        plan.setDisabled(disabled);
        // Copied into an ArrayList because setFeatures takes one, and List.of gives an immutable
        // list.
        plan.setFeatures(new ArrayList<>(List.of(feature)));
        return plan;
    }

    private static BusinessType2 photo(String image) {
        BusinessType2 photo = new BusinessType2();
        photo.setImage(image);
        return photo;
    }

    private static CategoryItem category(String image) {
        CategoryItem category = new CategoryItem();
        category.setName("Sale");
        category.setImage(image);
        return category;
    }

    @Test
    public void businessRowLosesTheDefaultColourAndTheOtherLogo() throws Exception {
        // The first business is the default one with an encrypted logo; the second is not, with an
        // empty logo, so its row must not keep the colour or the image.
        View row = rebound(new BusinessListAdapter(new ArrayList<>(List.of(business("1", Global.cipher.encrypt("logo.png")), business("0", ""))), context, position -> { }));
        assertEquals(ContextCompat.getColor(context, R.color.colorTextPrimary), ((TextView) row.findViewById(R.id.txtName)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.colorTextSecondary), ((TextView) row.findViewById(R.id.txtBusinessType)).getCurrentTextColor());
        assertNull(((ImageView) row.findViewById(R.id.imgBusinessLogo)).getDrawable());
    }

    @Test
    public void planCardShowsTheNextPlansCreditButtonAndFeatures() {
        // The first plan is an enquiry plan and disabled; after the second is bound, its credit
        // and buy button show and llMain holds only its one feature.
        View row = rebound(new PlanListAdapter(new ArrayList<>(List.of(plan("2", true, "Enquire"), plan("1", false, "Thirty posters"))), context, 300, 400, position -> { }));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtPlanCredit).getVisibility());
        TextView action = row.findViewById(R.id.btnCheckout);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(context.getString(R.string.editor_action_buy_plan), action.getText().toString());
        assertEquals(1, ((android.view.ViewGroup) row.findViewById(R.id.llMain)).getChildCount());

        // Disabled without being an enquiry plan; the second plan's button must still show.
        row = rebound(new PlanListAdapter(new ArrayList<>(List.of(plan("1", true, "Sold out"), plan("1", false, "Thirty posters"))), context, 300, 400, position -> { }));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnCheckout).getVisibility());
    }

    @Test
    public void tileWithoutAnImageIsCleared() {
        FestivalItem festival = new FestivalItem();
        festival.setImage("diwali.jpg");
        FestivalItem blankFestival = new FestivalItem();
        blankFestival.setImage("");
        // The second item has an empty image; this list is shared by the recommended and photo
        // adapters.
        ArrayList<BusinessType2> photos = new ArrayList<>(List.of(photo("a.jpg"), photo("")));
        List<RecyclerView.Adapter<?>> adapters = List.of(
                new RecommendedListAdapter(photos, context, 100, 100, position -> { }),
                new TrendingListAdapter(new ArrayList<>(List.of(category("a.jpg"), category(""))), context, 100, 100, position -> { }),
                new OthersAdapter(new ArrayList<>(List.of(category("a.jpg"), category(""))), context, 100, 100, position -> { }),
                new FestivalAdapter(new ArrayList<>(List.of(festival, blankFestival)), context, 100, 100, position -> { }),
                new PhotoListAdapter(photos, 100, 100, context, position -> { }));
        for (RecyclerView.Adapter<?> adapter : adapters) {
            // The adapter's class name is the failure message, so a failing assertion names the
            // adapter.
            assertNull(adapter.getClass().getSimpleName(), image(rebound(adapter)).getDrawable());
        }
    }

    @Test
    public void photoClickWithoutAPositionIsNotPassedOn() {
        List<Integer> clicks = new ArrayList<>();
        // Each recorded click would be added to the list.
        PhotoListAdapter adapter = new PhotoListAdapter(new ArrayList<>(List.of(photo("a.jpg"))), 100, 100, context, clicks::add);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent(), 0);
        // The holder is created but never bound or attached, so it has no adapter position to pass
        // on.
        holder.itemView.performClick();
        assertTrue(clicks.isEmpty());
    }
}
