/*
 * Holds process-wide mutable settings for the footer and social-icon display: preference key
 * names, default visibility flags, cached business contact strings, current selections and the
 * table of footer layouts. Every field is a plain public static, so any screen can read or
 * overwrite it. A change is seen by all other code until the process ends.
 */
package com.lorbeza.common;

import com.lorbeza.R;

public class AppConstants {

    /**
     * Size of the array built by getFooterLayouts, which fills exactly 23 slots. A smaller value
     * makes that method throw ArrayIndexOutOfBoundsException, and a larger one leaves the trailing
     * entries at 0.
     */
    public static int footerViewCount = 23;
    /**
     * The chosen social icon position; it starts at 1, the value of socialPositionBottom.
     */
    public static int socialPosition = 1;
    /**
     * The four position codes are the distinct values 1 to 4; bottom is 1, matching the initial
     * socialPosition.
     */
    public static int socialPositionBottom = 1;
    public static int socialPositionLeft = 2;
    public static int socialPositionRight = 3;
    public static int socialPositionCenter = 4;

    /**
     * Key names are plain strings; if one is changed here, it no longer matches anything already
     * saved under the old name.
     */
    public static String socialPositionKey = "social_position";
    public static String themeColorKey = "theme_color";
    public static String themeFooterKey = "theme_footer";
    public static String showPhoneKey = "show_phone";
    public static String showEmailKey = "show_email";
    public static String showWebsiteKey = "show_website";
    public static String showAddressKey = "show_address";
    public static String showBusinessNameKey = "show_business_name";
    public static String showTaglineKey = "show_business_tagline";
    public static String showSocialPartKey = "show_social_part";

    public static String showFacebookKey = "show_fb";
    public static String showInstagramKey = "show_ig";
    public static String showPinterestKey = "show_pinterest";
    public static String showTwitterKey = "show_twitter";
    public static String showYoutubeKey = "show_youtube";

    public static String showFollowUsHorizontalKey = "show_follow_us_horizontal";
    public static String showFollowUsSingleLineKey = "show_follow_us_single_line";
    public static String showFollowUsThemeColorKey = "show_follow_us_theme_color";
    public static String showLinkedinKey = "show_linkedin";
    /**
     * These have no initializer and stay null until assigned.
     */
    public static String showLogoKey;
    public static String businessTagline;
    public static boolean showAddress = true;
    public static boolean showPhone = true;
    public static boolean showEmail = true;
    public static boolean showWebsite = true;

    /**
     * Whether the footer's social part shows, stored under showSocialPartKey.
     */
    public static boolean defaultShowBusinessName = true;

    public static boolean defaultShowTagline = true;
    public static boolean showInstagram = true;
    public static boolean showTwitter = true;

    /**
     * These cached contact strings start as null rather than "", so a reader must handle null
     * before use.
     */
    public static String businessPhone;
    public static String businessAlternatePhone;
    public static String businessEmail;
    public static String businessAddress;
    public static String businessWebsite;
    public static String socialPage;

    public static boolean showFacebook = true;
    public static boolean showYoutube = false;
    public static boolean showLinkedin=false;
    public static boolean showPinterest = false;

    public static int defaultFooterStyle = 1;

    public static boolean followUsHorizontal=true;
    public static boolean followUsSingleLine = false;
    /**
     * Default brightness factor, below 1. If passed to BusinessPrefs.adjustColorBrightness, it
     * lightens dark colours and darkens light ones, e.g. a channel of 100 becomes 167 or 60.
     */
    public static float defaultColorFactor=.6f;
    public static boolean followUsThemeColor = true;
    /**
     * The footer's text and icon colour.
     */
    public static int selectedFooterIndex = 0;
    /**
     * Starts at 0, which as a colour int is fully transparent black.
     */
    public static int themeShadeColor = 0;
    /**
     * The chosen theme colour, stored under themeColorKey; themeShadeColor is derived from it.
     */
    public static int selectedSocialPosition = 0;

    /**
     * Builds a new array on each call, where index i holds footer_view_(i+1); a caller can modify
     * the returned array without affecting any other caller.
     */
    public static int[] getFooterLayouts(){
        int[] layouts = new int[footerViewCount];
        layouts[0] = R.layout.footer_view_1;
        layouts[1] = R.layout.footer_view_2;
        layouts[2] = R.layout.footer_view_3;
        layouts[3] = R.layout.footer_view_4;
        layouts[4] = R.layout.footer_view_5;
        layouts[5] = R.layout.footer_view_6;
        layouts[6] = R.layout.footer_view_7;
        layouts[7] = R.layout.footer_view_8;
        layouts[8] = R.layout.footer_view_9;
        layouts[9] = R.layout.footer_view_10;
        layouts[10] = R.layout.footer_view_11;
        layouts[11] = R.layout.footer_view_12;
        layouts[12] = R.layout.footer_view_13;
        layouts[13] = R.layout.footer_view_14;
        layouts[14] = R.layout.footer_view_15;
        layouts[15] = R.layout.footer_view_16;
        layouts[16] = R.layout.footer_view_17;
        layouts[17] = R.layout.footer_view_18;
        layouts[18] = R.layout.footer_view_19;
        layouts[19] = R.layout.footer_view_20;
        layouts[20] = R.layout.footer_view_21;
        layouts[21] = R.layout.footer_view_22;
        layouts[22] = R.layout.footer_view_23;
        return layouts;
    }
}
