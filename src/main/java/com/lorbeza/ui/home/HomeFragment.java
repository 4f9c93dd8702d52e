/*
 * Fills the home screen with four poster lists (trending, recommended, others, festivals) from
 * HomeViewModel LiveData, and shows shimmer placeholders until the first list arrives. It also
 * lets the user switch the active business through a picker dialog, and shows a welcome-bonus
 * dialog when the view model flags a first-time user. Each observer stores its list in a field and
 * builds a fresh adapter, passing a click listener that indexes back into that same field. Item
 * sizes must be computed in onCreateView before the placeholder adapters are created. Switching
 * business rewrites BusinessPrefs, then hands the business to the view model.
 */
package com.lorbeza.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.lorbeza.BusinessPrefs;
import com.lorbeza.CustomScrollView;
import com.lorbeza.EditCustomPosterActivity;
import com.lorbeza.EditPosterActivity;
import com.lorbeza.Global;
import com.lorbeza.MainActivity;
import com.lorbeza.R;
import com.lorbeza.SelectPlanActivity;
import com.lorbeza.adapter.BusinessListAdapter;
import com.lorbeza.adapter.FestivalAdapter;
import com.lorbeza.adapter.OthersAdapter;
import com.lorbeza.adapter.RecommendedListAdapter;
import com.lorbeza.adapter.TrendingListAdapter;
import com.lorbeza.common.ImageLoader;
import com.lorbeza.common.NotificationPrefs;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import model.Business;
import model.BusinessType2;
import model.CategoryItem;
import model.FestivalItem;

import core.ConnectionChecker;

import java.util.ArrayList;

public class HomeFragment extends Fragment  implements LifecycleObserver {

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment rather than to
     * the host activity.
     */
    private HomeViewModel viewModel;
    /**
     * Static, so it holds the context of whichever HomeFragment view was created most recently;
     * dialogs, toasts and adapters all read it.
     */
    static Context context;
    static Activity hostActivity;
    AlertDialog businessDialog;
    AlertDialog welcomeDialog;
    static ConnectionChecker networkChecker;
    AppCompatImageView logoImage;
    AppCompatTextView titleText;
    AppCompatTextView subTitleText;
    RelativeLayout changeBusinessLayout;
    LinearLayout changeBusinessContainer;
    /**
     * Shared queue that onStop uses to cancel requests tagged with this fragment; this class only
     * reads it.
     */
    public static RequestQueue requestQueue;

    RecyclerView trendingRecycler;
    DiscreteScrollView recommendedScroller;
    RecyclerView othersRecycler;
    RecyclerView festivalRecycler;
    TrendingListAdapter trendingAdapter;
    RecommendedListAdapter recommendedAdapter;
    OthersAdapter othersAdapter;
    FestivalAdapter festivalAdapter;
    FrameLayout recommendedFrame;
    /**
     * These four lists hold the latest value each observer received. Click listeners resolve
     * adapter positions against them, so each must stay the same list its adapter was built with.
     */
    ArrayList<CategoryItem> trendingList;
    ArrayList<BusinessType2> businessList;
    ArrayList<CategoryItem> othersList;
    ArrayList<FestivalItem> festivalList;
    /**
     * The six shimmer containers are always started together in showShimmer and stopped together
     * in hideShimmer.
     */
    private ShimmerFrameLayout shimmerContainer1;
    private ShimmerFrameLayout shimmerContainer3;
    private ShimmerFrameLayout shimmerContainer5;
    private ShimmerFrameLayout shimmerContainer2;
    private ShimmerFrameLayout shimmerContainer4;
    private ShimmerFrameLayout shimmerContainer6;
    AppCompatTextView viewAllButton;
    private CustomScrollView shimmerHolder;
    /**
     * Sizes derived from BusinessPrefs.screenWidth in onCreateView and passed to each adapter
     * constructor.
     */
    int trendingItemWidth;
    int othersItemWidth;
    int festivalItemWidth;
    int recommendedItemWidth;
    int trendingItemHeight;
    int othersItemHeight;
    int festivalItemHeight;
    int recommendedItemHeight;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because loadLogo, the dialogs and the adapter constructors below all read the
        // static context.
        context = getContext();
        hostActivity = getActivity();
        networkChecker = new ConnectionChecker(context);
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        logoImage = root.findViewById(R.id.imgBusinessLogo);
        titleText = root.findViewById(R.id.text_title);
        subTitleText = root.findViewById(R.id.text_sub_title);
        changeBusinessLayout = root.findViewById(R.id.rrChangeBusiness);
        changeBusinessContainer = root.findViewById(R.id.llChangeBusiness);
        viewAllButton = root.findViewById(R.id.view_all_recommanded);

        // Shows the logo of the business saved in preferences; a later business switch reloads it
        // in getBusinessClickListener.
        loadLogo(BusinessPrefs.getStringPref("logo", context));

        String filter = BusinessPrefs.getStringPref("type_topic", context);
        // The flag defaults to false, so a topic with no stored flag is subscribed here on every
        // view creation until a true flag is saved.
        boolean status = NotificationPrefs.getNotificationPref(filter, false, context);
        if (!status) {
            NotificationPrefs.subscribeToTopic(filter, context);
        }

        shimmerHolder = root.findViewById(R.id.shimmerHolder);
        shimmerContainer1 = root.findViewById(R.id.shimmer_view_container1);
        shimmerContainer2 = root.findViewById(R.id.shimmer_view_container2);
        shimmerContainer3 = root.findViewById(R.id.shimmer_view_container3);
        shimmerContainer4 = root.findViewById(R.id.shimmer_view_container4);
        shimmerContainer5 = root.findViewById(R.id.shimmer_view_container5);
        shimmerContainer6 = root.findViewById(R.id.shimmer_view_container6);
        // Placeholders run until the first observer fires or the fragment pauses.
        showShimmer();

        trendingRecycler = root.findViewById(R.id.rv_trending);
        recommendedScroller = root.findViewById(R.id.rv_recommanded);
        othersRecycler = root.findViewById(R.id.rv_others);
        festivalRecycler = root.findViewById(R.id.rv_festival);
        recommendedFrame = root.findViewById(R.id.flRecommanded);
        View editSquare = root.findViewById(R.id.llEditSquare);

        editSquare.setOnClickListener(v -> openEditCustomPoster(v));

        // Observers are tied to getViewLifecycleOwner, so they are removed when the view is
        // destroyed and registered again with each new view.
        viewModel.getBusinessName().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                titleText.setText(s);
            }
        });

        viewModel.getBTypeName().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                subTitleText.setText(s);
            }
        });

        viewModel.getIsFirstUser().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChecked) {
                // The LiveData value is a boxed Boolean; the null check keeps unboxing from
                // throwing before any value is set.
                if (isChecked != null && isChecked)
                    showWelcomeBonusDialog();
            }
        });

        // The flag is read and not cleared here, so every view creation opens the picker again
        // while it stays true.
        if (MainActivity.isTopicIntent) {
            showBusinessDialog();
        }

        // This layout, the container below and the logo all open the same picker.
        changeBusinessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBusinessDialog();
            }
        });

        changeBusinessContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBusinessDialog();
            }
        });

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBusinessDialog();
            }
        });

        trendingRecycler.setItemAnimator(new DefaultItemAnimator());
        // A one-span grid laid out horizontally gives a single scrolling row.
        GridLayoutManager trendingLayoutManager = new GridLayoutManager(context, 1);
        trendingLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        trendingRecycler.setLayoutManager(trendingLayoutManager);

        othersRecycler.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off for the three-column grid, so it does not take part in nested
        // scrolling with its parent.
        othersRecycler.setNestedScrollingEnabled(false);
        GridLayoutManager othersLayoutManager = new GridLayoutManager(context, 3);
        othersRecycler.setLayoutManager(othersLayoutManager);

        festivalRecycler.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager festivalLayoutManager = new GridLayoutManager(context, 1);
        festivalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        festivalRecycler.setLayoutManager(festivalLayoutManager);

        // Item sizes are derived from BusinessPrefs.screenWidth, and the int cast truncates. For
        // screenWidth 1080, a trending item is 771 wide (1080 / 1.4) and 464 high (771 / 1.66).
        // They must be set before the placeholder adapters below are built.
        trendingItemWidth = (int) (BusinessPrefs.screenWidth / 1.4);
        trendingItemHeight = (int) (trendingItemWidth / 1.66);
        viewModel.getTrendingLiveData().observe(getViewLifecycleOwner(), trendingObserver);

        // Recommended items are square. For screenWidth 1080 the side is 348 (1080 / 3.1).
        recommendedItemWidth = (int) (BusinessPrefs.screenWidth / 3.1);
        recommendedItemHeight = recommendedItemWidth;
        viewModel.getImagesLiveData().observe(getViewLifecycleOwner(), businessObserver);

        // Others items are square. For screenWidth 1080 the side is 317 (1080 / 3.4).
        othersItemWidth = (int) (BusinessPrefs.screenWidth / 3.4);
        othersItemHeight = othersItemWidth;
        viewModel.getCategoriesLiveData().observe(getViewLifecycleOwner(), othersObserver);

        // Festival items are square. For screenWidth 1080 the side is 240 (1080 / 4.5).
        festivalItemWidth = (int) (BusinessPrefs.screenWidth / 4.5);
        festivalItemHeight = festivalItemWidth;
        viewModel.getFestivalsLiveData().observe(getViewLifecycleOwner(), festivalObserver);

        // Opens the first recommended item. A null list does nothing; an empty list makes get(0)
        // throw, and the catch absorbs it, so nothing opens.
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (businessList != null) {
                        BusinessType2 photo = businessList.get(0);
                        if (photo != null)
                        {
                            Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                            intent.putExtra("is_business_type", true);
                            intent.putExtra("photo", photo);
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Empty placeholder adapters with a null listener give these two rows an adapter before
        // data arrives; trendingObserver and othersObserver replace them. The recommended scroller
        // and the festival row get none until their observers fire.
        trendingRecycler.setAdapter(new TrendingListAdapter(new ArrayList<>(), context, trendingItemWidth, trendingItemHeight, null));

        othersRecycler.setAdapter(new OthersAdapter(new ArrayList<>(), context, othersItemWidth, othersItemHeight, null));

        return root;
    }

    /**
     * Stops the placeholders on pause. onResume does not restart them, so they stay hidden after
     * returning even if no list has arrived.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideShimmer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the requests on the shared queue tagged with this fragment instance.
        requestQueue.cancelAll(this);
    }

    /**
     * A blank logo makes the image INVISIBLE, which keeps its space in the layout. Any exception
     * while building the URL or loading is printed, and the view is left visible without a new
     * image.
     */
    private void loadLogo(String logo) {
        try {
            if (BusinessPrefs.isBlankValue(logo)) {
                logoImage.setVisibility(View.INVISIBLE);
            } else {
                logoImage.setVisibility(View.VISIBLE);
                // The stored logo name is encrypted; decrypt it to build the image URL
                String logoUrl = Global.baseUrl + Global.folderName + new String(Global.cipher.decrypt(logo)).trim();
                ImageLoader.load(logoImage, logoUrl, ImageLoader.LOGO);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the custom poster editor with choice 1; the clicked view is not used.
     */
    private void openEditCustomPoster(View v) {
        Intent intent = new Intent(getActivity(), EditCustomPosterActivity.class);
        intent.putExtra("choice", 1);
        startActivity(intent);
    }

    /**
     * Builds a new picker each call and overwrites businessDialog, so the click listener always
     * dismisses the most recent one. When Global.getStoredItems() is null, the list gets no
     * adapter and the dialog shows empty.
     */
    private void showBusinessDialog() {
        try {
            View viewInflated = LayoutInflater.from(context).inflate(R.layout.dialog_business_list, null);
            final RecyclerView recyclerView = viewInflated.findViewById(R.id.rv_business_list_dialog);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            if (Global.getStoredItems() != null) {
                BusinessListAdapter businessListAdapter = new BusinessListAdapter(Global.getStoredItems(), context, getBusinessClickListener());
                recyclerView.setAdapter(businessListAdapter);
            }

            // Cancelable, so back or an outside tap also closes it; the negative button only
            // dismisses.
            businessDialog = new MaterialAlertDialogBuilder(context)
                    .setView(viewInflated)
                    .setCancelable(true)
                    .setNegativeButton(getResources().getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            businessDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any exception while inflating, loading or formatting, such as a null Global.consentHelper,
     * is printed and no dialog appears.
     */
    private void showWelcomeBonusDialog() {
        try {
            View viewInflated = LayoutInflater.from(context).inflate(R.layout.dialog_welcome_bonus, null);
            final AppCompatImageView bonusGif = viewInflated.findViewById(R.id.imgWelcomeBonus);
            final AppCompatTextView title = viewInflated.findViewById(R.id.txtDialogTitle);
            final AppCompatTextView subTitle = viewInflated.findViewById(R.id.txtDialogSubTitle);
            final AppCompatTextView welcomeMsg = viewInflated.findViewById(R.id.txtWelcomeMsg);
            final AppCompatTextView amount = viewInflated.findViewById(R.id.txtCredit);

            // load is called on the builder from Ion.with, and that same object is cast to
            // Builders.Any.B to target the image view; a failed cast lands in the catch below.
            LoadBuilder<Builders.Any.B> gifRequest = Ion.with(context);
            gifRequest.load("file:///android_asset/bonus.gif");
            ((Builders.Any.B) gifRequest).intoImageView(bonusGif);

            // The credit from consentHelper is formatted into msg_free_credit and also shown alone
            // in the amount view.
            welcomeMsg.setText(String.format(getResources().getString(R.string.msg_free_credit), Global.consentHelper.getCredit()));
            amount.setText(Global.consentHelper.getCredit());

            // One fadeIn instance is shared by three views, so they animate together; only the
            // amount uses the rotating fade.
            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
            Animation rotationAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein_rotate);
            title.setAnimation(fadeIn);
            subTitle.setAnimation(fadeIn);
            welcomeMsg.setAnimation(fadeIn);
            amount.setAnimation(rotationAnimation);

            welcomeDialog = new MaterialAlertDialogBuilder(context)
                    .setView(viewInflated)
                    .setCancelable(true)
                    .setNegativeButton(getResources().getText(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            welcomeDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Branch order for a trending item: festival, then category, then plan banner. A festival that
     * is not free opens only for premium users, otherwise a toast appears; a free festival always
     * opens. An item matching none of the three does nothing, and an out-of-range position throws
     * into the catch.
     */
    public TrendingListAdapter.TrendingClickListener getTrendingClickListener() {
        return new TrendingListAdapter.TrendingClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    if (trendingList != null) {
                        CategoryItem category = trendingList.get(position);
                        if (category != null) {
                            if (category.isFestival()) {
                                if (!category.isFree()) {
                                    if (Global.consentHelper != null && Global.consentHelper.isPremium()) {
                                        Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                                        intent.putExtra("is_festival", true);
                                        intent.putExtra("id", String.valueOf(category.getId()));
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.msg_photo_available_soon_free_user), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                                    intent.putExtra("is_festival", true);
                                    intent.putExtra("id", String.valueOf(category.getId()));
                                    startActivity(intent);
                                }
                            } else if (category.isCategory()) {
                                Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                                intent.putExtra("is_category", true);
                                intent.putExtra("id", String.valueOf(category.getId()));
                                startActivity(intent);
                            } else if (category.isPlanBanner()) {
                                Intent intent = new Intent(getActivity(), SelectPlanActivity.class);
                                // Starts SelectPlanActivity in a new task, unlike the editor
                                // intents in this class.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Passes the whole BusinessType2 object as the "photo" extra, which Intent.putExtra accepts
     * only for Serializable or Parcelable types. A null list or null item opens nothing.
     */
    public  RecommendedListAdapter.RecommendedClickListener getBusinessTypeClickListener() {
        return new RecommendedListAdapter.RecommendedClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    if (businessList != null) {
                        BusinessType2 photo = businessList.get(position);
                        if (photo != null)
                        {
                            Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                            intent.putExtra("is_business_type", true);
                            intent.putExtra("photo", photo);
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Every others item opens the editor as a category by id, with no free or premium check.
     */
    public OthersAdapter.OthersClickListener getOthersClickListener() {
        return new OthersAdapter.OthersClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    if (othersList != null) {
                        CategoryItem category = othersList.get(position);
                        if (category != null) {
                            Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                            intent.putExtra("is_category", true);
                            intent.putExtra("id", String.valueOf(category.getId()));
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Access rule: the item must be free, or the user must be premium. Access then splits on
     * isAvailable. Example: a free but unavailable festival shows the available-soon toast. A paid
     * one for a non-premium user shows the free-user toast, and so does a null item, because null
     * fails the first test.
     */
    public FestivalAdapter.FestivalClickListener getFestivalClickListener() {
        return new FestivalAdapter.FestivalClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    if (festivalList != null) {
                        FestivalItem festival = festivalList.get(position);
                        if (festival != null && (festival.isFree() ||
                                (Global.consentHelper != null && Global.consentHelper.isPremium()))) {

                            if (festival.isAvailable()) {
                                Intent intent = new Intent(getActivity(), EditPosterActivity.class);
                                intent.putExtra("is_festival", true);
                                intent.putExtra("id", String.valueOf(festival.getId()));
                                startActivity(intent);
                            }
                            else {
                                Toast.makeText(context, getResources().getString(R.string.msg_photo_available_soon), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(context, getResources().getString(R.string.msg_photo_available_soon_free_user), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Makes the holder visible before starting, so the placeholders show while they animate.
     */
    private void showShimmer() {
        shimmerHolder.setVisibility(View.VISIBLE);
        shimmerContainer1.startShimmer();
        shimmerContainer2.startShimmer();
        shimmerContainer3.startShimmer();
        shimmerContainer4.startShimmer();
        shimmerContainer5.startShimmer();
        shimmerContainer6.startShimmer();
    }

    /**
     * Each observer calls this, so the first list to arrive hides every placeholder even if the
     * other rows are still empty.
     */
    private void hideShimmer() {
        shimmerContainer1.stopShimmer();
        shimmerContainer2.stopShimmer();
        shimmerContainer3.stopShimmer();
        shimmerContainer4.stopShimmer();
        shimmerContainer5.stopShimmer();
        shimmerContainer6.stopShimmer();
        shimmerHolder.setVisibility(View.GONE);
    }

    /**
     * Switching business: the login values are read first because clearPrefs would erase them. The
     * chosen business is then saved, and the login values, logged-in flag and first-business flag
     * are written back. Nothing happens when Global.getStoredItems() is null.
     */
    public BusinessListAdapter.BusinessClickListener getBusinessClickListener() {
        return new BusinessListAdapter.BusinessClickListener() {
            @Override
            public void onItemClick(int position) {
                if (Global.getStoredItems() != null) {
                    // Keep the login data across the preference reset for the chosen business
                    String accessToken = BusinessPrefs.getStringPref("access_token", context);
                    String loginMobile = BusinessPrefs.getStringPref("login_mobile", context);
                    String countryCode = BusinessPrefs.getStringPref("country_code", context);
                    BusinessPrefs.clearPrefs(context);

                    // Shows placeholders while the new business's lists are awaited; the dialog is
                    // dismissed only if one was built.
                    showShimmer();
                    if (businessDialog != null) {
                        businessDialog.dismiss();
                    }

                    // Items from Global.getStoredItems() are cast to Business; the position comes
                    // from BusinessListAdapter.
                    Business business = (Business) Global.getStoredItems().get(position);

                    // Logo visibility is set from the new business before the URL is built below,
                    // so a blank logo hides the image even when loading is skipped.
                    if (BusinessPrefs.isBlankValue(business.getLogo()))
                    {
                        logoImage.setVisibility(View.INVISIBLE);
                    } else {
                        logoImage.setVisibility(View.VISIBLE);
                    }

                    BusinessPrefs.saveBusiness(business, context);
                    BusinessPrefs.setFirstBusinessExist(true, context);
                    BusinessPrefs.saveStringPref("access_token", accessToken, context);
                    BusinessPrefs.setLoggedIn(true, context);
                    BusinessPrefs.saveStringPref("login_mobile", loginMobile, context);
                    BusinessPrefs.saveStringPref("country_code", countryCode, context);

                    // Subscribes to the new business's topic under the same default-false rule
                    // used in onCreateView.
                    boolean status = NotificationPrefs.getNotificationPref(business.getTypeTopic(), false, context);
                    if (!status) {
                        NotificationPrefs.subscribeToTopic(business.getTypeTopic(), context);
                    }

                    try {
                        if (!BusinessPrefs.isBlankValue(business.getLogo())) {
                            String logoUrl = Global.baseUrl + Global.folderName +
                                    new String(Global.cipher.decrypt(business.getLogo())).trim();
                            ImageLoader.load(logoImage, logoUrl, ImageLoader.LOGO);
                            // Besides showing it, the logo is also written to logo.png under
                            // Global.storagePath through ImageLoader.saveImage.
                            String imagePath = Global.storagePath + "/logo.png";
                            ImageLoader.saveImage(context, logoUrl, imagePath);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Hands the chosen business to the view model; the shimmer shown above stays
                    // until an observer below fires or the fragment pauses.
                    viewModel.bindBusiness(business);
                }
            }
        };
    }

    /**
     * Stores the list before building the adapter, so getTrendingClickListener indexes the same
     * list the adapter shows.
     */
    Observer<ArrayList<CategoryItem>> trendingObserver = new Observer<ArrayList<CategoryItem>>() {
        @Override
        public void onChanged(@Nullable ArrayList<CategoryItem> categoryList) {
            trendingList = categoryList;
            hideShimmer();
            trendingAdapter = new TrendingListAdapter(categoryList, context, trendingItemWidth, trendingItemHeight, getTrendingClickListener());
            trendingRecycler.setAdapter(trendingAdapter);
        }
    };

    /**
     * A null or empty list hides both the frame and the scroller; otherwise both are shown and a
     * new adapter is built.
     */
    Observer<ArrayList<BusinessType2>> businessObserver = new Observer<ArrayList<BusinessType2>>() {
        @Override
        public void onChanged(@Nullable ArrayList<BusinessType2> businessTypes) {
            businessList = businessTypes;
            hideShimmer();
            if (businessTypes != null && businessTypes.size() != 0)
            {
                recommendedFrame.setVisibility(View.VISIBLE);
                recommendedScroller.setVisibility(View.VISIBLE);

                try {
                    // The item transformer comes from MainActivity's static field and is applied
                    // only when it is set; errors are printed and the scroller keeps its current
                    // transform.
                    ScaleTransformer scrollConfig = MainActivity.scrollConfig;
                    if (scrollConfig != null)
                        recommendedScroller.setItemTransformer(scrollConfig);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                recommendedAdapter = new RecommendedListAdapter(businessTypes, context, recommendedItemWidth, recommendedItemHeight, getBusinessTypeClickListener());
                recommendedScroller.setAdapter(recommendedAdapter);
                // With two or more items the scroller starts on index 1; for example, five items
                // open on the second one. A single item stays at index 0.
                if (recommendedAdapter != null && recommendedAdapter.getItemCount() > 1)
                    recommendedScroller.scrollToPosition(1);
            } else {
                recommendedFrame.setVisibility(View.GONE);
                recommendedScroller.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same pattern as trendingObserver: store the list, hide placeholders, and replace the
     * placeholder adapter with one that has a real click listener.
     */
    Observer<ArrayList<CategoryItem>> othersObserver = new Observer<ArrayList<CategoryItem>>() {
        @Override
        public void onChanged(@Nullable ArrayList<CategoryItem> categoryList) {
            othersList = categoryList;
            hideShimmer();
            othersAdapter = new OthersAdapter(categoryList, context, othersItemWidth, othersItemHeight, getOthersClickListener());
            othersRecycler.setAdapter(othersAdapter);
        }
    };

    /**
     * Stores the festivals for getFestivalClickListener and gives the festival row its first
     * adapter, since onCreateView sets none.
     */
    Observer<ArrayList<FestivalItem>> festivalObserver = new Observer<ArrayList<FestivalItem>>() {
        @Override
        public void onChanged(@Nullable ArrayList<FestivalItem> festivals) {
            festivalList = festivals;
            hideShimmer();
            festivalAdapter = new FestivalAdapter(festivals, context, festivalItemWidth, festivalItemHeight, getFestivalClickListener());
            festivalRecycler.setAdapter(festivalAdapter);
        }
    };
}
