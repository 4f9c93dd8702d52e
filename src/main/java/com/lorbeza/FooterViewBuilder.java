/*
 * Builds the footer View that shows a business's phone, email, website, address and social links,
 * using one of 23 layouts picked by AppConstants.defaultFooterStyle. getFooterView picks a
 * buildFooterView method. That method inflates its layout and calls bindViews, which looks up the
 * shared rows, sets the font, text and base colour, and runs bindSocialLayouts. The builder then
 * recolours the rows and shows or hides them using the show flags and blank checks. The view
 * fields always hold the views of the latest inflation and are overwritten on each build, so a
 * builder must call bindViews before it reads them. Every input comes from static AppConstants
 * values, not from parameters.
 */
package com.lorbeza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorbeza.common.AppConstants;

/**
 * All state besides the context lives in package-private view fields that are reassigned on every
 * build. A footer built earlier keeps its views, but the fields no longer point at them once
 * another build starts.
 */
public class FooterViewBuilder {
    /**
     * Used by getContext for two things: reading the font from the app assets and getting the
     * LayoutInflater system service that every builder needs.
     */
    private final Context context;
    /**
     * The social-section containers. They are filled by bindSocialLayouts, and the icon containers
     * are shown or hidden one by one from their own show flags.
     */
    LinearLayout layoutSocialIcons, layoutFollowUsStyle, layoutSocialPortion, layoutSocialLinkedIn;
    LinearLayout layoutSocialYoutube, layoutSocialFacebook, layoutSocialTwitter, layoutSocialInstagram;
    LinearLayout layoutSocialPinterest;
    /**
     * The contact rows that every layout must provide under the ids llWebsite, llEmail, llMobile,
     * llAddress and llBottom. bindViews looks them up before any builder uses them, and a missing
     * id would leave null here.
     */
    LinearLayout layoutWebsite, layoutEmail, layoutMobile, layoutAddress, layoutBottom;
    /**
     * textFollowUs is not a fixed view. bindSocialLayouts points it at one of four label views,
     * depending on socialPosition and the followUs flags, before it styles it.
     */
    AppCompatTextView textMobileAlternate, textEmail, textAddress, textWebsite, textMobile, textFollowUs;
    AppCompatImageView iconFacebook, iconTwitter, iconLinkedIn, iconYoutube, iconInstagram, iconPinterest;

    /**
     * The builder keeps only the context. Nothing is inflated until getFooterView is called.
     */
    public FooterViewBuilder(Context context) {
        this.context = context;
    }

    /**
     * Only builders 12 to 23 call this, right after bindViews. Their layouts hold
     * txtMobileAlternate and llMobileAlternate, and the earlier layouts are never asked to. The
     * colour set here is a default, and most of those builders override it with their own.
     */
    private void bindMobileAlternate(View footerView) {
        textMobileAlternate = footerView.findViewById(R.id.txtMobileAlternate);
        // The font is loaded from the app assets again on each call. The same file is used by
        // bindViews and for the follow-us label, so all footer text shares one face.
        Typeface face = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/ManropeSemiBold.ttf");
        textMobileAlternate.setTypeface(face);
        textMobileAlternate.setText(AppConstants.businessAlternatePhone);
        // selectedFooterIndex is used as a colour value here, the same base colour bindViews gives
        // the other contact texts. Builders that call this later may recolour it.
        textMobileAlternate.setTextColor(AppConstants.selectedFooterIndex);
        LinearLayout layoutPhone2 = footerView.findViewById(R.id.llMobileAlternate);

        // The alternate row is hidden whenever businessAlternatePhone is blank, no matter which footer
        // style is used.
        if (BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
            layoutPhone2.setVisibility(View.GONE);
        }

    }


    @SuppressLint("RtlHardcoded")
    private void bindSocialLayouts(View footerView) {
        layoutSocialPortion = footerView.findViewById(R.id.llSocialPortion);
        layoutFollowUsStyle = footerView.findViewById(R.id.llFollowusDisplayStyle);
        layoutSocialIcons = footerView.findViewById(R.id.llSocialIcons);
        layoutSocialYoutube = footerView.findViewById(R.id.llSocialYoutube);
        layoutSocialFacebook = footerView.findViewById(R.id.llSocialFB);
        layoutSocialTwitter = footerView.findViewById(R.id.llSocialTwitter);
        layoutSocialInstagram = footerView.findViewById(R.id.llSocialIG);
        layoutSocialPinterest = footerView.findViewById(R.id.llSocialPinterest);
        layoutSocialLinkedIn = footerView.findViewById(R.id.llSocialLinkedIn);

        // The raw style values 11 and 12 are the ones getFooterView sends to buildFooterView12 and
        // buildFooterView13. For those two, a left social position with the business-name flag on
        // pins the phone row to the top start.
        if (AppConstants.socialPosition == AppConstants.socialPositionLeft && (AppConstants.defaultFooterStyle == 11 || AppConstants.defaultFooterStyle == 12)) {
            if (AppConstants.defaultShowBusinessName) {
                layoutMobile.setGravity(Gravity.TOP | Gravity.START);
                layoutSocialPortion.setGravity(Gravity.START | Gravity.END);
            }
        }

        // With defaultShowBusinessName off, the whole social block is removed with GONE and none
        // of the steps below run. Label, icons and tint are then left as the layout defines them.
        if (!AppConstants.defaultShowBusinessName) {
            layoutSocialPortion.setVisibility(View.GONE);
        } else {

            // All four "follow us" labels are hidden first. Only the one picked below into
            // textFollowUs can be shown again, and only when socialPage is not blank.
            layoutSocialPortion.setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.txtFollowusBottom).setVisibility(View.GONE);
            footerView.findViewById(R.id.txtFollowusTop).setVisibility(View.GONE);
            footerView.findViewById(R.id.txtFollowusTopVerticle).setVisibility(View.GONE);
            footerView.findViewById(R.id.txtFollowusBottomVerticle).setVisibility(View.GONE);

            // For center, the block is anchored at bottom end and its label is taken from the top
            // or vertical variants. Right and bottom anchor the block at the start and use the
            // bottom or top horizontal labels. Any other position falls through to the top-end
            // arrangement at the final else.
            if (AppConstants.socialPosition == AppConstants.socialPositionCenter) {

                layoutSocialPortion.setGravity(Gravity.END | Gravity.BOTTOM);
                layoutFollowUsStyle.setGravity(Gravity.END);
                // Which label is used depends on followUsHorizontal and followUsSingleLine. When
                // socialPosition matches none of the named positions, the final else branch
                // uses the same choice as this one.
                if (AppConstants.followUsHorizontal) {
                    textFollowUs = footerView.findViewById(R.id.txtFollowusTop);
                } else {
                    if (AppConstants.followUsSingleLine) {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusBottomVerticle);
                    } else {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusTopVerticle);
                    }
                }

                // Raw styles 10, 15 and 19 map to buildFooterView11, 16 and 20 in getFooterView.
                // Only these three styles, with a center position, move the social block when
                // there is no address.
                if (AppConstants.defaultFooterStyle == 10 || AppConstants.defaultFooterStyle == 15 || AppConstants.defaultFooterStyle == 19) {

                    // The address counts as absent both when showAddress is off and when
                    // businessAddress is blank. This is the same test the builders use to hide the
                    // address row.
                    if (!AppConstants.showAddress || BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {

                        // Without an address the social icons are pinned to the bottom end corner
                        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) layoutSocialPortion.getLayoutParams());
                        // The cast needs llSocialPortion to sit directly in a RelativeLayout in
                        // those three layouts. The rules pin it to the parent's bottom and end
                        // corner. The padding values below are raw pixels, not dp.
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                        lp.addRule(RelativeLayout.ALIGN_BASELINE);
                        layoutSocialPortion.setLayoutParams(lp);
                        layoutSocialPortion.setPadding(5, 0, 5, 10);

                    }

                }
            } else if (AppConstants.socialPosition == AppConstants.socialPositionRight) {
                // With the right position the block is anchored bottom-start. For example,
                // horizontal plus single-line picks txtFollowusBottom, horizontal without
                // single-line picks txtFollowusTop, and any vertical setting picks
                // txtFollowusBottomVerticle.
                layoutSocialPortion.setGravity(Gravity.BOTTOM | Gravity.START);
                layoutFollowUsStyle.setGravity(Gravity.START);
                if (AppConstants.followUsHorizontal) {
                    if (AppConstants.followUsSingleLine) {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusBottom);
                    } else {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusTop);
                    }
                } else {
                    textFollowUs = footerView.findViewById(R.id.txtFollowusBottomVerticle);
                }


                // Raw style 21 maps to buildFooterView22. When both the business-name flag and
                // showPhone are on, the social block is placed above llBottom so the two do not
                // overlap, again through a RelativeLayout.LayoutParams cast. The padding is in
                // pixels.
                if (AppConstants.defaultFooterStyle == 21) {
                    if (AppConstants.defaultShowBusinessName && AppConstants.showPhone) {
                        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) layoutSocialPortion.getLayoutParams());
                        lp.addRule(RelativeLayout.ABOVE, R.id.llBottom);
                        layoutSocialPortion.setLayoutParams(lp);
                        layoutSocialPortion.setPadding(5, 0, 5, 5);
                    }

                }
            } else if (AppConstants.socialPosition == AppConstants.socialPositionBottom) {
                // The bottom position uses the same label choice as the right position but anchors
                // the block at top-start.
                layoutSocialPortion.setGravity(Gravity.START | Gravity.TOP);
                layoutFollowUsStyle.setGravity(Gravity.START);

                if (AppConstants.followUsHorizontal) {
                    if (AppConstants.followUsSingleLine) {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusBottom);
                    } else {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusTop);
                    }
                } else {
                    textFollowUs = footerView.findViewById(R.id.txtFollowusBottomVerticle);
                }
            } else {
                // This default branch covers any socialPosition value that is not center, right or
                // bottom. It anchors the block at top-end.
                layoutSocialPortion.setGravity(Gravity.TOP | Gravity.END);
                layoutFollowUsStyle.setGravity(Gravity.END);
                if (AppConstants.followUsHorizontal) {
                    textFollowUs = footerView.findViewById(R.id.txtFollowusTop);
                } else {
                    if (AppConstants.followUsSingleLine) {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusBottomVerticle);
                    } else {
                        textFollowUs = footerView.findViewById(R.id.txtFollowusTopVerticle);
                    }
                }
            }

            iconFacebook = footerView.findViewById(R.id.icSocialFB);
            iconTwitter = footerView.findViewById(R.id.icSocialTwitter);
            iconInstagram = footerView.findViewById(R.id.icSocialIG);
            iconYoutube = footerView.findViewById(R.id.icSocialYoutube);
            iconPinterest = footerView.findViewById(R.id.icSocialPinterest);
            iconLinkedIn = footerView.findViewById(R.id.icSocialLinkedIn);

            // A blank socialPage hides the label entirely. Otherwise it gets the shared font,
            // the socialPage text and the selectedSocialPosition colour.
            if (BusinessPrefs.isBlankValue(AppConstants.socialPage)) {
                textFollowUs.setVisibility(View.GONE);
            } else {
                Typeface face = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/ManropeSemiBold.ttf");
                textFollowUs.setTypeface(face);
                textFollowUs.setText(AppConstants.socialPage);
                textFollowUs.setTextColor(AppConstants.selectedSocialPosition);
                textFollowUs.setVisibility(View.VISIBLE);
            }


            // The icon strip runs horizontally when followUsHorizontal is set, else vertically.
            if (AppConstants.followUsHorizontal) {
                layoutSocialIcons.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                layoutSocialIcons.setOrientation(LinearLayout.VERTICAL);
            }


            // Single-line and other footers pick opposite orientations for the label-plus-icons
            // block. When not horizontal the label is also centred, so it lines up with the icons.
            if (AppConstants.followUsSingleLine) {
                // The orientation is inverted between the two modes. For example, single-line with
                // horizontal puts the label and icons side by side, while horizontal without
                // single-line stacks them. A vertical strip gets a centred label, so it stays
                // aligned with the icon column.
                if (AppConstants.followUsHorizontal) {
                    layoutFollowUsStyle.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    layoutFollowUsStyle.setOrientation(LinearLayout.VERTICAL);
                    textFollowUs.setGravity(Gravity.CENTER);
                }
            } else if (!AppConstants.followUsSingleLine) {
                if (AppConstants.followUsHorizontal) {
                    layoutFollowUsStyle.setOrientation(LinearLayout.VERTICAL);
                } else {
                    layoutFollowUsStyle.setOrientation(LinearLayout.HORIZONTAL);
                    textFollowUs.setGravity(Gravity.CENTER);
                }
            }

            // When followUsThemeColor is set, the icon glyphs take selectedSocialPosition and
            // their round backgrounds take selectedFooterIndex, both with SRC_ATOP. SRC_ATOP
            // recolours only the drawable's opaque pixels, so the shapes keep their outlines. With
            // the flag off, the icons keep the colours from the layout.
            if (AppConstants.followUsThemeColor) {
                iconFacebook.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
                iconInstagram.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
                iconTwitter.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
                iconYoutube.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
                iconPinterest.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
                iconLinkedIn.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

                // getBackground() is called on each icon container without a null check, so each
                // of the six containers needs a background drawable in the layout whenever this
                // tint is on.
                layoutSocialYoutube.getBackground().setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
                layoutSocialFacebook.getBackground().setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
                layoutSocialTwitter.getBackground().setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
                layoutSocialPinterest.getBackground().setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
                layoutSocialLinkedIn.getBackground().setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
                layoutSocialInstagram.getBackground().setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);

            }


            // Each icon has its own flag: Facebook follows showFacebook, Instagram
            // showInstagram, Twitter showTwitter, YouTube showYoutube,
            // LinkedIn showLinkedin and Pinterest showPinterest.
            if (AppConstants.showFacebook) layoutSocialFacebook.setVisibility(View.VISIBLE);
            else layoutSocialFacebook.setVisibility(View.GONE);

            // Hiding uses GONE, not INVISIBLE, so the remaining icons close up in the strip
            // instead of leaving gaps.
            if (AppConstants.showInstagram) {
                layoutSocialInstagram.setVisibility(View.VISIBLE);
            } else {
                layoutSocialInstagram.setVisibility(View.GONE);
            }


            if (AppConstants.showTwitter) {
                layoutSocialTwitter.setVisibility(View.VISIBLE);
            } else {
                layoutSocialTwitter.setVisibility(View.GONE);
            }

            if (AppConstants.showYoutube) {
                layoutSocialYoutube.setVisibility(View.VISIBLE);
            } else {
                layoutSocialYoutube.setVisibility(View.GONE);
            }


            if (AppConstants.showLinkedin) {
                layoutSocialLinkedIn.setVisibility(View.VISIBLE);
            } else {
                layoutSocialLinkedIn.setVisibility(View.GONE);
            }


            if (AppConstants.showPinterest) {
                layoutSocialPinterest.setVisibility(View.VISIBLE);
            } else {
                layoutSocialPinterest.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Style 0, and also the fallback for any unknown style. A single phone row sits above a bottom
     * row that holds email and website. The bottom row is weighted by how many of those two are
     * shown.
     */
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView1() {
        // Each builder starts the same way. It gets the inflater from the stored context, inflates
        // its own layout with no parent, and calls bindViews before using any view field. Without
        // a parent the root gets no layout params until the caller attaches it.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_1, null);
        bindViews(footerView);
        LinearLayout llMain = footerView.findViewById(R.id.llMain);
        LinearLayout llBottom = footerView.findViewById(R.id.llBottom);

        // llMain's background drawable is tinted with selectedSocialPosition. This needs llMain to
        // have a background in footer_view_1, or getBackground() returns null here.
        llMain.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // Only email and website count towards the bottom row's weight sum
        int visibleCounter = 0;
        // actualShow becomes true once any of phone, email or website is shown, while
        // visibleCounter counts only email and website. For example, phone and email give
        // actualShow true and a counter of 1.
        boolean actualShow = false;

        // Each row is shown only when its show flag is on and its value is not blank. Otherwise
        // GONE removes it and its space.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutMobile.setVisibility(View.GONE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            actualShow = true;
            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            actualShow = true;
            visibleCounter++;
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }


        // The address row is toggled on its own and has no effect on llBottom. An address-only
        // footer still hides llBottom through the check below.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);
        } else {
            layoutAddress.setVisibility(View.GONE);
        }

        if (actualShow) {

            // The weight sum is the number of visible items in the row. With two, each gets half
            // the width, and with one it spans the row. With phone alone the counter is 0, and
            // LinearLayout then uses the sum of its children's own weights instead.
            llBottom.setWeightSum(visibleCounter);
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }


        return footerView;
    }


    /**
     * Style 9. The contact items and their icons are hidden with INVISIBLE, so the grid keeps its
     * shape. Two flags drive the layout: show for the address (llTop) and actualShow for phone,
     * email or website (bottom row and dividers).
     */
    @SuppressLint("InflateParams")
    private View buildFooterView10() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_10, null);
        bindViews(footerView);
        LinearLayout llTop = footerView.findViewById(R.id.llTop);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        View viewLine3 = footerView.findViewById(R.id.viewLine3);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        boolean show = false;
        boolean actualShow = false;

        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);
        textAddress.setTextColor(AppConstants.selectedSocialPosition);

        // The phone row background is tinted with the theme colour. The phone icon takes
        // selectedFooterIndex so it stands out against that tint.
        layoutMobile.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine3.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);

        // Phone and email are hidden by text and icon, not by row, so their cells stay in place as
        // blank space.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            textMobile.setVisibility(View.VISIBLE);
            iconPhone.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            textMobile.setVisibility(View.INVISIBLE);
            iconPhone.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            textEmail.setVisibility(View.VISIBLE);
            iconEmail.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            textEmail.setVisibility(View.INVISIBLE);
            iconEmail.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            iconWebsite.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            textWebsite.setVisibility(View.INVISIBLE);
            iconWebsite.setVisibility(View.INVISIBLE);
        }

        // show here means only that an address is shown. It drives llTop, and the final line logic
        // below combines it with actualShow.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
            show = true;
        } else {
            layoutAddress.setVisibility(View.INVISIBLE);
        }

        if (show) {
            llTop.setVisibility(View.VISIBLE);
        } else llTop.setVisibility(View.INVISIBLE);

        // viewLine3 and the bottom row follow only the phone, email and website rows. viewLine2 is
        // set here and then set again below.
        if (actualShow) {
            viewLine2.setVisibility(View.VISIBLE);
            viewLine3.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);

        } else {

            viewLine2.setVisibility(View.GONE);
            viewLine3.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }

        // This last block decides viewLine2, overriding the value set just above. For example, an
        // address with no contact rows first makes viewLine2 GONE, then VISIBLE here, so the
        // divider is kept when either part exists.
        if (!actualShow && !show) {
            viewLine2.setVisibility(View.GONE);
        } else {
            viewLine2.setVisibility(View.VISIBLE);
        }


        return footerView;
    }


    /**
     * Style 10. llTop holds the contact rows on a tinted background, and the address sits in the
     * bottom row under viewLine1. The visibility steps run in an order where later calls override
     * earlier ones.
     */
    @SuppressLint("RtlHardcoded")
    @SuppressWarnings("UnnecessaryInitCause")
    private View buildFooterView11() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_11, null);
        bindViews(footerView);
        LinearLayout llTop = footerView.findViewById(R.id.llTop);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);


        // show tracks the address and actualShow tracks phone, email and website. Unlike in
        // buildFooterView10, here actualShow drives llTop.
        boolean show = false;
        boolean actualShow = false;

        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        llTop.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);


        // All three contact icons take selectedFooterIndex so they contrast with llTop, which is
        // tinted with selectedSocialPosition.
        iconWebsite.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);


        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutMobile.setVisibility(View.GONE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutEmail.setVisibility(View.GONE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            iconWebsite.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }


        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);
            show = true;
        } else {
            layoutAddress.setVisibility(View.INVISIBLE);
        }

        if (actualShow) {
            llTop.setVisibility(View.VISIBLE);
        } else llTop.setVisibility(View.INVISIBLE);

        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }

        if (!show && !actualShow) {
            viewLine1.setVisibility(View.GONE);
        } else {
            viewLine1.setVisibility(View.VISIBLE);
        }

        return footerView;
    }

    /**
     * Style 11. llTop holds email and website and is weighted by their count. Phone and alternate
     * phone are bound as well, and the address lives in layoutBottom on a tinted background.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("RtlHardcoded")
    private View buildFooterView12() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_12, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);
        LinearLayout llTop = footerView.findViewById(R.id.llTop);
        ImageView iconBorder = footerView.findViewById(R.id.icBorder);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        // Counts only email and website, which share the top row
        int visibleCounter = 0;
        boolean actualShow = false;

        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        iconBorder.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        layoutBottom.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // A missing phone is hidden with INVISIBLE and does not touch actualShow. In this builder
        // only email and website decide whether llTop is shown.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
        } else {
            layoutMobile.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            visibleCounter++;
            actualShow = true;
        } else {
            layoutEmail.setVisibility(View.GONE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            visibleCounter++;
            actualShow = true;
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }

        // The address row is layoutBottom itself. Hiding it removes the tinted band entirely.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutBottom.setVisibility(View.VISIBLE);

        } else {

            layoutBottom.setVisibility(View.GONE);
            // When the address band is gone but llTop still shows, llTop gets a 20 dp bottom
            // margin, converted to pixels by BusinessPrefs.dpToPx so it is the same on all
            // densities. The cast needs llTop's parent to be a LinearLayout.
            if (actualShow) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llTop.getLayoutParams();
                lp.setMargins(0, 0, 0, (int) BusinessPrefs.dpToPx(context, 20f));
                llTop.setLayoutParams(lp);
            }
        }


        // With email and website both shown the weight sum is 2 and each gets half the width. With
        // only one it is 1, so that one spans llTop.
        if (actualShow) {
            llTop.setVisibility(View.VISIBLE);
            llTop.setWeightSum(visibleCounter);
        } else llTop.setVisibility(View.GONE);


        return footerView;
    }

    /**
     * Style 12. It follows the steps of buildFooterView12 on footer_view_13, but has no border
     * icon and no extra margin when the address is missing.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView13() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_13, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);
        LinearLayout llTop = footerView.findViewById(R.id.llTop);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);


        int visibleCounter = 0;
        boolean actualShow = false;

        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);


        layoutBottom.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // As in buildFooterView12, the phone row is hidden with INVISIBLE and only email and
        // website set actualShow.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
        } else {
            layoutMobile.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            visibleCounter++;
            actualShow = true;
        } else {
            layoutEmail.setVisibility(View.GONE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            visibleCounter++;
            actualShow = true;
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }

        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutBottom.setVisibility(View.VISIBLE);

        } else {
            layoutBottom.setVisibility(View.GONE);
        }

        // The weight sum is set before the visibility change, and neither depends on the other. A
        // hidden llTop simply ignores its weight sum.
        if (actualShow) {
            llTop.setWeightSum(visibleCounter);
            llTop.setVisibility(View.VISIBLE);

        } else llTop.setVisibility(View.GONE);


        return footerView;
    }

    /**
     * Style 13. The rows for alternate phone, email and website are arranged from a count of how
     * many show. The address sits in a tinted band between two divider lines that are shown only
     * when there is an address or a phone.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView14() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_14, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        // Counts the alternate phone, email and website
        int visibleCounter = 0;
        // show starts true and is lowered only when the address is missing. Then it copies
        // actualShow, which means phone is shown. The dividers and bottom band therefore stay for
        // an address alone, a phone alone, or both.
        boolean show = true;
        boolean actualShow = false;


        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        layoutAddress.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        // The alternate phone is counted only when the mobile row itself is shown and
        // businessAlternatePhone is not blank. With the mobile row hidden, its alternate row is hidden too.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;

            if (!BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                visibleCounter++;
            }
        } else {
            layoutMobile.setVisibility(View.GONE);
            footerView.findViewById(R.id.llMobileAlternate).setVisibility(View.GONE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);
            // When email is missing, the website row aligns to start if an alternate number could
            // share the line, and is centred otherwise. This test checks showPhone and
            // businessAlternatePhone but not businessPhone.
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setGravity(Gravity.START);
            } else {
                layoutWebsite.setGravity(Gravity.CENTER);
            }
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            visibleCounter++;
        } else {
            layoutWebsite.setVisibility(View.GONE);

            // The mirror case applies when the website is missing. The email row aligns to start
            // next to an alternate number, or is centred when it is alone.
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutEmail.setGravity(Gravity.START);
            } else {
                layoutEmail.setGravity(Gravity.CENTER);
            }

        }

        // A count of 3 means alternate phone, email and website are all shown, and it resets the
        // gravities from the branches above. For example, all three present gives website START
        // and email CENTER.
        if (visibleCounter == 3) {
            layoutWebsite.setGravity(Gravity.START);
            layoutEmail.setGravity(Gravity.CENTER);
        } else if (visibleCounter == 1) {
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setVisibility(View.INVISIBLE);
            }
        }

        // The address text is hidden with INVISIBLE so the band keeps its height. Whether the band
        // shows at all is decided by show below.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {

            textAddress.setVisibility(View.INVISIBLE);
            show = actualShow;
        }


        // For example, no address but a phone gives show true and keeps both lines and the band.
        // No address and no phone hides all three.
        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);

        } else {
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 14. It uses the same visibility and gravity rules as buildFooterView14. Only the
     * colours differ: the phone row gets a solid background in selectedSocialPosition, and its
     * text and icon take selectedFooterIndex for contrast.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView15() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_15, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        int visibleCounter = 0;
        boolean show = true;
        boolean actualShow = false;


        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedFooterIndex);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        layoutMobile.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        // From here on the steps match buildFooterView14. The alternate number is counted only
        // with the phone shown, and its row is removed otherwise.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;

            if (!BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                visibleCounter++;
            }
        } else {
            layoutMobile.setVisibility(View.GONE);
            footerView.findViewById(R.id.llMobileAlternate).setVisibility(View.GONE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setGravity(Gravity.START);
            } else {
                layoutWebsite.setGravity(Gravity.CENTER);
            }
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            visibleCounter++;
        } else {
            layoutWebsite.setVisibility(View.GONE);

            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutEmail.setGravity(Gravity.START);
            } else {
                layoutEmail.setGravity(Gravity.CENTER);
            }

        }

        if (visibleCounter == 3) {
            layoutWebsite.setGravity(Gravity.START);
            layoutEmail.setGravity(Gravity.CENTER);
        } else if (visibleCounter == 1) {
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setVisibility(View.INVISIBLE);
            }
        }

        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {

            textAddress.setVisibility(View.INVISIBLE);
            show = actualShow;
        }

        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);

        } else {
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }

        return footerView;
    }

    /**
     * Style 15. The contact rows in llTop and the address in layoutBottom are toggled as two
     * groups. llSubContent gets a fixed weight sum of 5 when only one group is present.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView16() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_16, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);

        LinearLayout llTop = footerView.findViewById(R.id.llTop);
        LinearLayout llSubContent = footerView.findViewById(R.id.llSubContent);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        AppCompatTextView txtSeperator = footerView.findViewById(R.id.txtSeparator);


        // show starts true and turns false only when the address is missing. actualShow turns true
        // when any of phone, email or website is shown.
        boolean show = true;
        boolean actualShow = false;
        txtSeperator.setTextColor(AppConstants.selectedSocialPosition);
        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);

        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutMobile.setVisibility(View.GONE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutEmail.setVisibility(View.GONE);

        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            iconWebsite.setVisibility(View.VISIBLE);
            actualShow = true;
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }

        // Here a missing address row is removed with GONE, and show records it for the two group
        // checks below.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);

        } else {
            layoutAddress.setVisibility(View.GONE);
            show = false;
        }

        // For example, contacts with no address give actualShow true and show false, so
        // llSubContent gets a weight sum of 5. When both groups are present the weight sum is left
        // as the layout defines it.
        if (actualShow) {

            if (!show) {
                llSubContent.setWeightSum(5f);
            }

            llTop.setVisibility(View.VISIBLE);

        } else {
            llTop.setVisibility(View.GONE);
        }


        // This mirrors the check above. An address with no contacts also sets the weight sum to 5,
        // so only one of the two paths applies for a given footer.
        if (show) {

            if (!actualShow) {
                llSubContent.setWeightSum(5f);
            }

            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            layoutBottom.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 16. It has no counters or group flags. Each row is toggled on its own, and the address
     * band is filled with themeShadeColor, with black or white text picked for contrast.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView17() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_17, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);


        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);


        layoutMobile.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        layoutBottom.setBackgroundColor(AppConstants.themeShadeColor);

        if (BusinessPrefs.isDarkColor(AppConstants.themeShadeColor)) {
            textAddress.setTextColor(Color.WHITE);

        } else {
            textAddress.setTextColor(Color.BLACK);
        }


        // layoutMobile is shown here but never hidden. When the phone is missing, its inner
        // llPhone1 and the alternate row are made INVISIBLE instead, so the tinted phone block
        // keeps its size.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);

            // setTextSize with one argument works in sp. A lone number with no alternate is drawn
            // at 9 sp.
            if (BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                textMobile.setTextSize(9);
            }

        } else {
            footerView.findViewById(R.id.llPhone1).setVisibility(View.INVISIBLE);
            footerView.findViewById(R.id.llMobileAlternate).setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
        } else {
            layoutEmail.setVisibility(View.GONE);

        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            iconWebsite.setVisibility(View.VISIBLE);

        } else {
            layoutWebsite.setVisibility(View.GONE);
        }


        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);

        } else {
            textAddress.setVisibility(View.INVISIBLE);
        }


        return footerView;
    }

    /**
     * Style 17. It uses the same visibility and gravity rules as buildFooterView14. In addition, a
     * hidden phone changes the bottom row's weight sum, and the phone row is filled with
     * themeShadeColor, with its text and icon set to white or black.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView18() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_18, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        int visibleCounter = 0;
        boolean show = true;

        boolean actualShow = false;
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);


        layoutAddress.setBackgroundColor(AppConstants.selectedSocialPosition);


        layoutMobile.setBackgroundColor(AppConstants.themeShadeColor);

        if (BusinessPrefs.isDarkColor(AppConstants.themeShadeColor)) {
            textMobile.setTextColor(Color.WHITE);
            iconPhone.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            textMobile.setTextColor(Color.BLACK);
            iconPhone.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;
            if (!BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                visibleCounter++;
            }
        } else {
            layoutMobile.setVisibility(View.GONE);
            footerView.findViewById(R.id.llMobileAlternate).setVisibility(View.GONE);
            // When the phone row is gone, layoutBottom gets a fixed weight sum of 2.1 so the
            // remaining children do not fill the whole row.
            layoutBottom.setWeightSum(2.1f);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setGravity(Gravity.START);
            } else {
                layoutWebsite.setGravity(Gravity.CENTER);
            }
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);

            visibleCounter++;
        } else {
            layoutWebsite.setVisibility(View.GONE);
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutEmail.setGravity(Gravity.START);
            } else {
                layoutEmail.setGravity(Gravity.CENTER);
            }
        }


        // Same count rule as in buildFooterView14. 3 sets website START and email CENTER, and 1
        // with an alternate number makes the website row INVISIBLE.
        if (visibleCounter == 3) {
            layoutWebsite.setGravity(Gravity.START);
            layoutEmail.setGravity(Gravity.CENTER);
        } else if (visibleCounter == 1) {
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setVisibility(View.INVISIBLE);
            }
        }


        // show copies actualShow only when the address is missing, so the dividers and bottom row
        // stay for an address alone or a shown phone.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {

            textAddress.setVisibility(View.INVISIBLE);
            show = actualShow;
        }


        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }

        return footerView;
    }

    /**
     * Style 18. It follows buildFooterView18's rules but swaps the fills. The phone row is filled
     * with selectedSocialPosition, and the address row with themeShadeColor and contrast text.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView19() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_19, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        int visibleCounter = 0;
        boolean show = true;

        boolean actualShow = false;
        textMobile.setTextColor(AppConstants.selectedFooterIndex);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);


        layoutMobile.setBackgroundColor(AppConstants.selectedSocialPosition);


        // The shade fills the address row and the address text takes white or black from
        // isDarkColor, so it stays readable on any theme shade.
        layoutAddress.setBackgroundColor(AppConstants.themeShadeColor);

        if (BusinessPrefs.isDarkColor(AppConstants.themeShadeColor)) {
            textAddress.setTextColor(Color.WHITE);
        } else {
            textAddress.setTextColor(Color.BLACK);
        }


        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            actualShow = true;
            if (!BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                visibleCounter++;
            }
        } else {

            layoutMobile.setVisibility(View.GONE);
            footerView.findViewById(R.id.llMobileAlternate).setVisibility(View.GONE);
            // As in buildFooterView18, a missing phone sets layoutBottom's weight sum to 2.1.
            layoutBottom.setWeightSum(2.1f);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);

            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutWebsite.setGravity(Gravity.START);
            } else {
                layoutWebsite.setGravity(Gravity.CENTER);
            }
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            visibleCounter++;
        } else {
            layoutWebsite.setVisibility(View.GONE);
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                layoutEmail.setGravity(Gravity.START);
            } else {
                layoutEmail.setGravity(Gravity.CENTER);
            }
        }

        if (visibleCounter == 3) {
            layoutWebsite.setGravity(Gravity.START);
            layoutEmail.setGravity(Gravity.CENTER);
        } else if (visibleCounter == 1) {
            if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {

                layoutWebsite.setVisibility(View.INVISIBLE);
            }
        }


        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {

            textAddress.setVisibility(View.INVISIBLE);
            show = actualShow;
        }


        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);

        } else {
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 1. It uses two flags. actualShow covers phone, email and website and drives the
     * weighted bottom row. match also includes the address and drives the two dividers.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView2() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_2, null);
        bindViews(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        // match becomes true when any of the four rows is shown, so the dividers hide only when
        // the footer has no contact data at all.
        boolean match = false;

        boolean actualShow = false;

        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        layoutBottom.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        iconWebsite.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);

        // Only email and website count towards the bottom row's weight sum
        int visibleCounter = 0;

        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
        } else layoutMobile.setVisibility(View.GONE);

        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else layoutEmail.setVisibility(View.GONE);
        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else layoutWebsite.setVisibility(View.GONE);

        // The address row is hidden with INVISIBLE, so the space it takes above the dividers is
        // kept even without an address.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);
            match = true;
        } else layoutAddress.setVisibility(View.INVISIBLE);

        // visibleCounter counts email and website only. For example, phone and website give a
        // weight sum of 1 and the website spans the bottom row.
        if (actualShow) {
            layoutBottom.setWeightSum(visibleCounter);
            layoutBottom.setVisibility(View.VISIBLE);
        } else layoutBottom.setVisibility(View.GONE);

        if (match) {
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }

        return footerView;
    }

    /**
     * Style 19. The main phone sits in a tinted block on a shaded background, and the email row is
     * also tinted with the shade. Texts and icons take contrasting colours. There are no counters,
     * and each row is toggled on its own.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView20() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_20, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconPhone2 = footerView.findViewById(R.id.icPhoneAlternate);

        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        // The layout's llTop is used here under the local name llMainContent. Its weight sum is
        // changed only when the website is hidden.
        LinearLayout llMainContent = footerView.findViewById(R.id.llTop);
        LinearLayout llBackground = footerView.findViewById(R.id.llBg);
        LinearLayout llMobile1 = footerView.findViewById(R.id.llPhone1);


        textMobile.setTextColor(AppConstants.selectedFooterIndex);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);
        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone2.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        layoutMobile.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        // The email row background is tinted with the shade. The email text and icon then take
        // white or black from isDarkColor so they read against it.
        layoutEmail.getBackground().setColorFilter(AppConstants.themeShadeColor, PorterDuff.Mode.SRC_ATOP);


        llBackground.setBackgroundColor(AppConstants.themeShadeColor);

        if (BusinessPrefs.isDarkColor(AppConstants.themeShadeColor)) {
            textEmail.setTextColor(Color.WHITE);
            iconEmail.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            textEmail.setTextColor(Color.BLACK);
            iconEmail.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }


        // Only the inner llPhone1 is hidden, with INVISIBLE, so the tinted phone block keeps its
        // space. The alternate row is removed with GONE.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            llMobile1.setVisibility(View.VISIBLE);

        } else {

            llMobile1.setVisibility(View.INVISIBLE);
            footerView.findViewById(R.id.llMobileAlternate).setVisibility(View.GONE);

        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            textEmail.setVisibility(View.VISIBLE);
            iconEmail.setVisibility(View.VISIBLE);


        } else {
            textEmail.setVisibility(View.INVISIBLE);
            iconEmail.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);

        } else {
            layoutWebsite.setVisibility(View.GONE);

            // This fires when the website is hidden and no alternate number could be shown.
            // llTop's weight sum shrinks to 1.1 so the remaining items are spaced for that case.
            if (!AppConstants.showPhone || BusinessPrefs.isBlankValue(AppConstants.businessAlternatePhone)) {
                llMainContent.setWeightSum(1.1f);
            }

        }


        // The two dividers follow only the address, and are removed with it when it is missing.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);

        } else {
            textAddress.setVisibility(View.INVISIBLE);
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 20. Every row is hidden with INVISIBLE except the address, so the layout's positions
     * never shift. The phone row is filled with themeShadeColor and given black or white text.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView21() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_21, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        TextView txtSeparator = footerView.findViewById(R.id.txtSeparator);
        LinearLayout llTop = footerView.findViewById(R.id.llTop);
        LinearLayout llBottom = footerView.findViewById(R.id.llBottom);

        textEmail.setTextColor(AppConstants.selectedFooterIndex);
        textWebsite.setTextColor(AppConstants.selectedFooterIndex);
        textAddress.setTextColor(AppConstants.selectedSocialPosition);

        iconWebsite.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        // The phone row fill is the theme shade. The phone text, alternate text, separator and
        // phone icon then take white or black from isDarkColor, which overrides any colour
        // bindViews or bindMobileAlternate set.
        layoutMobile.setBackgroundColor(AppConstants.themeShadeColor);

        // llTop and llBottom need background drawables in footer_view_21 for these tints, or
        // getBackground() returns null.
        llTop.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        llBottom.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        if (BusinessPrefs.isDarkColor(AppConstants.themeShadeColor)) {
            textMobile.setTextColor(Color.WHITE);
            textMobileAlternate.setTextColor(Color.WHITE);
            txtSeparator.setTextColor(Color.WHITE);
            iconPhone.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            textMobile.setTextColor(Color.BLACK);
            textMobileAlternate.setTextColor(Color.BLACK);
            txtSeparator.setTextColor(Color.BLACK);
            iconPhone.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }


        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);

        } else {
            layoutMobile.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);

        } else {
            layoutEmail.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);

        } else {
            layoutWebsite.setVisibility(View.INVISIBLE);
        }


        // The address alone is removed with GONE, so its line collapses while the other items keep
        // their places.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {
            textAddress.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 21. It keeps fixed positions by hiding items with INVISIBLE. The phone is toggled
     * through all of llTop rather than layoutMobile.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView22() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_22, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        TextView txtSeparator = footerView.findViewById(R.id.txtSeparator);
        LinearLayout llTop = footerView.findViewById(R.id.llTop);
        LinearLayout llBottom = footerView.findViewById(R.id.llBottom);
        LinearLayout llBackground = footerView.findViewById(R.id.llBg);
        // This local hides the layoutAddress field for the rest of the method, so the shade fill
        // below goes to llAddressBG. The llAddress row bound by bindViews is left alone.
        LinearLayout layoutAddress = footerView.findViewById(R.id.llAddressBG);


        textEmail.setTextColor(AppConstants.selectedFooterIndex);
        textWebsite.setTextColor(AppConstants.selectedFooterIndex);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);
        txtSeparator.setTextColor(AppConstants.selectedSocialPosition);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconWebsite.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        layoutAddress.setBackgroundColor(AppConstants.themeShadeColor);

        llTop.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        llBackground.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // The address text takes white or black from isDarkColor on the theme shade filled into
        // llAddressBG.
        if (BusinessPrefs.isDarkColor(AppConstants.themeShadeColor)) {
            textAddress.setTextColor(Color.WHITE);
        } else {
            textAddress.setTextColor(Color.BLACK);
        }


        // Showing or hiding llTop covers the main phone and the alternate row inside it together.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            llTop.setVisibility(View.VISIBLE);

        } else {
            llTop.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);

        } else {
            layoutEmail.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);

        } else {
            layoutWebsite.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {
            textAddress.setVisibility(View.INVISIBLE);
        }


        return footerView;
    }

    /**
     * Style 22. The address sits in a band filled with selectedSocialPosition. Shapes and lines
     * are tinted in the social and shade colours, and each contact row is hidden with INVISIBLE so
     * positions hold.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint({"RtlHardcoded", "InflateParams"})
    private View buildFooterView23() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_23, null);
        bindViews(footerView);
        bindMobileAlternate(footerView);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);

        View viewSeparator = footerView.findViewById(R.id.viewSeparator);
        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        View viewLine3 = footerView.findViewById(R.id.viewLine3);
        View viewLine4 = footerView.findViewById(R.id.viewLine4);
        LinearLayout llAddress = footerView.findViewById(R.id.llAddress);
        LinearLayout llShape1 = footerView.findViewById(R.id.llShape1);
        LinearLayout llShape2 = footerView.findViewById(R.id.llShape2);


        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textMobileAlternate.setTextColor(AppConstants.selectedSocialPosition);

        textAddress.setTextColor(AppConstants.selectedFooterIndex);

        llAddress.setBackgroundColor(AppConstants.selectedSocialPosition);
        llShape1.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        llShape2.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // viewLine1, viewLine2, viewLine3, viewLine4 and viewSeparator are tinted through
        // getBackground(), so each needs a background drawable in footer_view_23.
        viewLine3.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        viewLine4.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        viewLine1.getBackground().setColorFilter(AppConstants.themeShadeColor, PorterDuff.Mode.SRC_ATOP);
        viewLine2.getBackground().setColorFilter(AppConstants.themeShadeColor, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.themeShadeColor, PorterDuff.Mode.SRC_ATOP);
        iconWebsite.setColorFilter(AppConstants.themeShadeColor, PorterDuff.Mode.SRC_ATOP);
        viewSeparator.getBackground().setColorFilter(AppConstants.themeShadeColor, PorterDuff.Mode.SRC_ATOP);


        // Rows are hidden with INVISIBLE instead of GONE, so the shapes and lines around them stay
        // where the layout puts them.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);

        } else {
            layoutMobile.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);

        } else {
            layoutEmail.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);

        } else {
            layoutWebsite.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
        } else {
            textAddress.setVisibility(View.INVISIBLE);
        }


        return footerView;
    }

    /**
     * Style 2. match covers phone, email and website and drives the weighted bottom row. The
     * address row with its divider is toggled on its own.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView3() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_3, null);
        bindViews(footerView);

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        // In this builder match leaves out the address. An address-only footer therefore still
        // hides layoutBottom.
        boolean match = false;
        layoutBottom.setBackgroundColor(AppConstants.selectedSocialPosition);
        layoutAddress.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine1.setBackgroundColor(AppConstants.selectedFooterIndex);
        iconWebsite.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);

        // Only email and website count towards the bottom row's weight sum
        int visibleCounter = 0;

        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            match = true;
        } else layoutMobile.setVisibility(View.GONE);

        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            match = true;
            visibleCounter++;
        } else layoutEmail.setVisibility(View.GONE);
        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            match = true;
            visibleCounter++;
        } else layoutWebsite.setVisibility(View.GONE);

        // viewLine1 goes with the address and is only ever hidden here. When an address is present
        // it keeps its visibility from the layout.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);
        } else {
            layoutAddress.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
        }

        // For example, phone and email give match true and visibleCounter 1, so email spans the
        // row. Phone alone gives a weight sum of 0, and LinearLayout then falls back to its
        // children's own weights.
        if (match) {
            layoutBottom.setWeightSum(visibleCounter);
            layoutBottom.setVisibility(View.VISIBLE);
        } else layoutBottom.setVisibility(View.GONE);


        return footerView;
    }

    /**
     * Style 3. actualShow (phone, email or website) drives viewLine1 and the weighted bottom row.
     * match also includes the address and drives viewLine2 and viewLine3.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView4() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_4, null);
        bindViews(footerView);


        // The two flags differ only for an address-only footer. Then match is true and actualShow
        // is false, so the outer lines stay but viewLine1 and the bottom row go.
        boolean match = false;
        boolean actualShow = false;

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        View viewLine3 = footerView.findViewById(R.id.viewLine3);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine3.setBackgroundColor(AppConstants.selectedSocialPosition);

        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // Only email and website count towards the bottom row's weight sum
        int visibleCounter = 0;
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
        } else layoutMobile.setVisibility(View.GONE);

        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            match = true;
            visibleCounter++;
            actualShow = true;
        } else layoutEmail.setVisibility(View.GONE);
        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else layoutWebsite.setVisibility(View.GONE);

        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);
            match = true;
        } else layoutAddress.setVisibility(View.GONE);

        // visibleCounter counts email and website only. For example, email and website give a
        // weight sum of 2, with a half each.
        if (actualShow) {
            layoutBottom.setWeightSum(visibleCounter);
            viewLine1.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }


        // viewLine2 and viewLine3 hide only when all four rows are missing.
        if (match) {
            viewLine2.setVisibility(View.VISIBLE);
            viewLine3.setVisibility(View.VISIBLE);
        } else {
            viewLine2.setVisibility(View.GONE);
            viewLine3.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 4. It runs the same visibility and weight steps as buildFooterView4 on footer_view_5,
     * with the same colours.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView5() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_5, null);
        bindViews(footerView);
        boolean match = false;
        boolean actualShow = false;
        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        View viewLine3 = footerView.findViewById(R.id.viewLine3);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine3.setBackgroundColor(AppConstants.selectedSocialPosition);

        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // Only email and website count towards the bottom row's weight sum
        int visibleCounter = 0;
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
        } else layoutMobile.setVisibility(View.GONE);

        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            match = true;
            visibleCounter++;
            actualShow = true;
        } else layoutEmail.setVisibility(View.GONE);
        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else layoutWebsite.setVisibility(View.GONE);

        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutAddress.setVisibility(View.VISIBLE);
            match = true;
        } else layoutAddress.setVisibility(View.GONE);

        // As in buildFooterView4, viewLine1 and the bottom row follow phone, email and website.
        // The outer lines below also count the address.
        if (actualShow) {
            layoutBottom.setWeightSum(visibleCounter);
            viewLine1.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }


        if (match) {
            viewLine2.setVisibility(View.VISIBLE);
            viewLine3.setVisibility(View.VISIBLE);
        } else {
            viewLine2.setVisibility(View.GONE);
            viewLine3.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 5. Phone sits apart from a top row of email and website, whose gravities change with
     * which items are missing. Both are centred when there is no phone and only one of the two is
     * left.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView6() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_6, null);
        bindViews(footerView);

        LinearLayout llTop = footerView.findViewById(R.id.llTop);

        boolean match = false;
        boolean actualShow = false;

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View llWebsiteLine1 = footerView.findViewById(R.id.llWebsiteLine1);
        View llWebsiteLine2 = footerView.findViewById(R.id.llWebsiteLine2);
        View llMobileLine1 = footerView.findViewById(R.id.llMobileLine1);
        View llMobileLine2 = footerView.findViewById(R.id.llMobileLine2);
        View llEmailLine1 = footerView.findViewById(R.id.llEmailLine1);
        View llEmailLine2 = footerView.findViewById(R.id.llEmailLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llWebsiteLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llWebsiteLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        llMobileLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llMobileLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        llEmailLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llEmailLine2.setBackgroundColor(AppConstants.selectedSocialPosition);

        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);

        // Only email and website count towards the top row's weight sum
        int visibleCounter = 0;
        boolean isMiddle = false;
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
        } else {
            layoutMobile.setVisibility(View.GONE);
            isMiddle = true;
        }

        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);

            layoutWebsite.setGravity(Gravity.START);
            layoutWebsite.setHorizontalGravity(Gravity.START);

        }

        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else {

            layoutWebsite.setVisibility(View.GONE);
            layoutEmail.setGravity(Gravity.END);
            layoutEmail.setHorizontalGravity(Gravity.END);

        }

        // The address row and its divider are shown or removed together.
        if (!AppConstants.showAddress || BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutBottom.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
        } else {
            layoutBottom.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
        }


        if (match && visibleCounter == 1 && isMiddle) {
            llTop.setWeightSum(visibleCounter);
            llTop.setGravity(Gravity.CENTER);
            layoutWebsite.setGravity(Gravity.CENTER);
            layoutEmail.setGravity(Gravity.CENTER);
            llTop.setHorizontalGravity(Gravity.CENTER);
        }

        // The weight sum follows the email and website count. Phone alone gives 0, and
        // LinearLayout then falls back to its children's own weights.
        if (actualShow) {
            llTop.setWeightSum(visibleCounter);
            llTop.setVisibility(View.VISIBLE);
        } else llTop.setVisibility(View.GONE);

        return footerView;
    }

    /**
     * Style 6. It runs the same top-row rules as buildFooterView6, plus a tinted border icon. A
     * missing address only removes the bottom row and widens llTop's margins, and viewLine1 is
     * left as the layout sets it.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView7() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_7, null);
        bindViews(footerView);

        LinearLayout llTop = footerView.findViewById(R.id.llTop);

        boolean match = false;
        boolean actualShow = false;

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View llWebsiteLine1 = footerView.findViewById(R.id.llWebsiteLine1);
        View llWebsiteLine2 = footerView.findViewById(R.id.llWebsiteLine2);
        View llMobileLine1 = footerView.findViewById(R.id.llMobileLine1);
        View llMobileLine2 = footerView.findViewById(R.id.llMobileLine2);
        View llEmailLine1 = footerView.findViewById(R.id.llEmailLine1);
        View llEmailLine2 = footerView.findViewById(R.id.llEmailLine2);
        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);
        ImageView icBorder = footerView.findViewById(R.id.icBorder);

        textAddress.setTextColor(AppConstants.selectedSocialPosition);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);

        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llWebsiteLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llWebsiteLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        llMobileLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llMobileLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        llEmailLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        llEmailLine2.setBackgroundColor(AppConstants.selectedSocialPosition);

        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        icBorder.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        // Only email and website count towards the top row's weight sum
        int visibleCounter = 0;
        boolean isMiddle = false;
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            layoutMobile.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
        } else {
            layoutMobile.setVisibility(View.GONE);
            isMiddle = true;
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            layoutEmail.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else {
            layoutEmail.setVisibility(View.GONE);

            layoutWebsite.setGravity(Gravity.START);
            layoutWebsite.setHorizontalGravity(Gravity.START);

        }

        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            match = true;
            actualShow = true;
            visibleCounter++;
        } else {

            layoutWebsite.setVisibility(View.GONE);
            layoutEmail.setGravity(Gravity.END);
            layoutEmail.setHorizontalGravity(Gravity.END);

        }

        // Without an address, llTop gets raw pixel margins of 10 left, 10 right and 15 bottom. The
        // cast needs llTop's parent to be a LinearLayout.
        if (!AppConstants.showAddress || BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            layoutBottom.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llTop.getLayoutParams();
            lp.setMargins(10, 0, 10, 15);
            llTop.setLayoutParams(lp);

        } else {
            layoutBottom.setVisibility(View.VISIBLE);

        }


        // The same centring rule as buildFooterView6 applies: no phone and exactly one of email or
        // website centres llTop and both item rows.
        if (match && visibleCounter == 1 && isMiddle) {
            llTop.setWeightSum(visibleCounter);
            llTop.setGravity(Gravity.CENTER);
            layoutWebsite.setGravity(Gravity.CENTER);
            layoutEmail.setGravity(Gravity.CENTER);
            llTop.setHorizontalGravity(Gravity.CENTER);
        }

        if (actualShow) {
            llTop.setWeightSum(visibleCounter);
            llTop.setVisibility(View.VISIBLE);
        } else llTop.setVisibility(View.GONE);

        return footerView;
    }

    /**
     * Style 7. show (phone, email or website) drives viewLine1 and llTop, and actualShow (the
     * address) drives viewLine2 and the bottom row. Contact items are hidden by text and icon with
     * INVISIBLE.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView8() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_8, null);
        bindViews(footerView);

        LinearLayout llTop = footerView.findViewById(R.id.llTop);


        // The names are swapped compared with most builders. Here show means any contact row and
        // actualShow means the address.
        boolean show = false;
        boolean actualShow = false;

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);

        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);


        layoutAddress.setBackgroundColor(AppConstants.selectedSocialPosition);
        llTop.setBackgroundColor(AppConstants.selectedFooterIndex);
        textMobile.setTextColor(AppConstants.selectedSocialPosition);
        layoutEmail.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        layoutWebsite.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        viewLine1.setBackgroundColor(AppConstants.selectedFooterIndex);
        viewLine2.setBackgroundColor(AppConstants.selectedFooterIndex);

        iconPhone.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconWebsite.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);


        // Phone and email hide their text and icon rather than the row, so the row's tinted
        // background and width stay.
        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            textMobile.setVisibility(View.VISIBLE);
            iconPhone.setVisibility(View.VISIBLE);
            show = true;
        } else {

            textMobile.setVisibility(View.INVISIBLE);
            iconPhone.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            textEmail.setVisibility(View.VISIBLE);
            iconEmail.setVisibility(View.VISIBLE);
            show = true;
        } else {
            textEmail.setVisibility(View.INVISIBLE);
            iconEmail.setVisibility(View.INVISIBLE);
        }

        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            iconWebsite.setVisibility(View.VISIBLE);
            show = true;
        } else {
            textWebsite.setVisibility(View.INVISIBLE);
            iconWebsite.setVisibility(View.INVISIBLE);

        }


        // A missing address removes the whole address row with GONE. When it is present, only its
        // text is made visible.
        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
            actualShow = true;
        } else layoutAddress.setVisibility(View.GONE);


        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            llTop.setVisibility(View.GONE);
        }


        // For example, an address with no contacts gives llTop GONE and the bottom row with
        // viewLine2 VISIBLE.
        if (actualShow) {
            viewLine2.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewLine2.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }


        return footerView;
    }

    /**
     * Style 8. It follows buildFooterView8's two flags, with a third divider and a final rule that
     * keeps viewLine2 whenever either part is shown.
     */
    @SuppressLint("RtlHardcoded")
    private View buildFooterView9() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_view_9, null);
        bindViews(footerView);

        LinearLayout llTop = footerView.findViewById(R.id.llTop);


        boolean show = false;
        boolean actualShow = false;

        View viewLine1 = footerView.findViewById(R.id.viewLine1);
        View viewLine2 = footerView.findViewById(R.id.viewLine2);
        View viewLine3 = footerView.findViewById(R.id.viewLine3);

        ImageView iconWebsite = footerView.findViewById(R.id.icWebsite);
        ImageView iconPhone = footerView.findViewById(R.id.icPhone);
        ImageView iconEmail = footerView.findViewById(R.id.icEmail);

        textEmail.setTextColor(AppConstants.selectedSocialPosition);
        textWebsite.setTextColor(AppConstants.selectedSocialPosition);
        textAddress.setTextColor(AppConstants.selectedSocialPosition);

        layoutMobile.getBackground().setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);


        viewLine1.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine2.setBackgroundColor(AppConstants.selectedSocialPosition);
        viewLine3.setBackgroundColor(AppConstants.selectedSocialPosition);


        iconWebsite.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconEmail.setColorFilter(AppConstants.selectedSocialPosition, PorterDuff.Mode.SRC_ATOP);
        iconPhone.setColorFilter(AppConstants.selectedFooterIndex, PorterDuff.Mode.SRC_ATOP);

        if (AppConstants.showPhone && !BusinessPrefs.isBlankValue(AppConstants.businessPhone)) {
            textMobile.setVisibility(View.VISIBLE);
            iconPhone.setVisibility(View.VISIBLE);
            show = true;
        } else {

            textMobile.setVisibility(View.INVISIBLE);
            iconPhone.setVisibility(View.INVISIBLE);
        }


        if (AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            textEmail.setVisibility(View.VISIBLE);
            iconEmail.setVisibility(View.VISIBLE);
            show = true;
        } else {
            textEmail.setVisibility(View.INVISIBLE);
            iconEmail.setVisibility(View.INVISIBLE);
        }

        if (AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            layoutWebsite.setVisibility(View.VISIBLE);
            iconWebsite.setVisibility(View.VISIBLE);
            show = true;
        } else {
            textWebsite.setVisibility(View.INVISIBLE);
            iconWebsite.setVisibility(View.INVISIBLE);

        }


        if (AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            textAddress.setVisibility(View.VISIBLE);
            actualShow = true;
        } else layoutAddress.setVisibility(View.GONE);


        if (show) {
            viewLine1.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
        } else {
            viewLine1.setVisibility(View.GONE);
            llTop.setVisibility(View.GONE);
        }


        // viewLine2 is set here from the address alone and then decided again below.
        if (actualShow) {
            viewLine2.setVisibility(View.VISIBLE);
            viewLine3.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            viewLine2.setVisibility(View.GONE);
            viewLine3.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        }

        if (!actualShow && !show) {
            viewLine2.setVisibility(View.GONE);
        } else {
            viewLine2.setVisibility(View.VISIBLE);
        }


        return footerView;
    }

    /**
     * Every builder calls this right after inflating and before touching any view field. It binds
     * the four contact texts and five row containers, sets their font, text and base colour, and
     * then calls bindSocialLayouts. All layouts must provide these ids.
     */
    @SuppressWarnings("unchecked")
    private void bindViews(View footerView) {

        textMobile = footerView.findViewById(R.id.txtMobile);
        textEmail = footerView.findViewById(R.id.txtEmail);
        textWebsite = footerView.findViewById(R.id.txtWebsite);
        textAddress = footerView.findViewById(R.id.txtAddress);


        // One Typeface is loaded and shared by the four contact texts. bindMobileAlternate and the
        // follow-us label load the same file again on their own.
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/ManropeSemiBold.ttf");
        textMobile.setTypeface(face);
        textEmail.setTypeface(face);
        textWebsite.setTypeface(face);
        textAddress.setTypeface(face);


        layoutWebsite = footerView.findViewById(R.id.llWebsite);
        layoutEmail = footerView.findViewById(R.id.llEmail);
        layoutMobile = footerView.findViewById(R.id.llMobile);
        layoutAddress = footerView.findViewById(R.id.llAddress);
        layoutBottom = footerView.findViewById(R.id.llBottom);


        // This text also decides visibility. In every builder a row is shown only if its flag is
        // on and the text bound here is not blank: mobile with businessPhone, email with businessEmail,
        // website with businessWebsite, address with businessAddress.
        textMobile.setText(AppConstants.businessPhone);
        textEmail.setText(AppConstants.businessEmail);
        textWebsite.setText(AppConstants.businessWebsite);
        textAddress.setText(AppConstants.businessAddress);

        // These base colours are set first so that each builder's later setTextColor calls win.
        // Moving them after the builder's own colouring would undo the per-style colours.
        textMobile.setTextColor(AppConstants.selectedFooterIndex);
        textEmail.setTextColor(AppConstants.selectedFooterIndex);
        textWebsite.setTextColor(AppConstants.selectedFooterIndex);
        textAddress.setTextColor(AppConstants.selectedFooterIndex);

        // This has to come after layoutMobile is bound above, because bindSocialLayouts may set
        // its gravity for raw styles 11 and 12.
        bindSocialLayouts(footerView);


    }

    public Context getContext() {
        return context;
    }

    /**
     * Entry point. It reads defaultFooterStyle once and returns a newly inflated footer, with
     * nothing cached between calls. Each call reassigns all the view fields.
     */
    protected View getFooterView() {

        // Style values are zero-based. Value n builds buildFooterView(n + 1), so 0 gives
        // buildFooterView1 and 22 gives buildFooterView23.
        switch (AppConstants.defaultFooterStyle) {
            case 0:
                return buildFooterView1();
            case 1:
                return buildFooterView2();
            case 2:
                return buildFooterView3();
            case 3:
                return buildFooterView4();
            case 4:
                return buildFooterView5();
            case 5:
                return buildFooterView6();
            case 6:
                return buildFooterView7();
            case 7:
                return buildFooterView8();
            case 8:
                return buildFooterView9();
            case 9:
                return buildFooterView10();
            case 10:
                return buildFooterView11();
            case 11:
                return buildFooterView12();
            case 12:
                return buildFooterView13();
            case 13:
                return buildFooterView14();
            case 14:
                return buildFooterView15();
            case 15:
                return buildFooterView16();
            case 16:
                return buildFooterView17();
            case 17:
                return buildFooterView18();
            case 18:
                return buildFooterView19();
            case 19:
                return buildFooterView20();
            case 20:
                return buildFooterView21();
            case 21:
                return buildFooterView22();
            case 22:
                return buildFooterView23();

        }

        // Any value outside 0 to 22, such as -1 or 23, falls back to style 0's layout.
        // bindSocialLayouts still compares the raw value, so its style-specific tweaks do not
        // apply.
        return buildFooterView1();


    }


}
