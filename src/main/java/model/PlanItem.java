/*
 * Plain data holder for one subscription plan: its id, name, validity, pricing (currency, amount,
 * and a discount read together with its type), country code, enquiry status, credit and disabled
 * flag, plus a list of feature lines. Each field has one getter and one setter that read or write
 * it directly, with no checks, so values keep whatever the caller set. Unset strings and the
 * feature list stay null, the two amounts 0 and the flag false.
 */
package model;

import java.util.ArrayList;

/**
 * A plan card: what PlanListAdapter shows, and the id the server knows it by.
 */
public class PlanItem {

    private String id;
    private String name;
    private String validity;
    private String currency;
    private double amount;
    /**
     * Whether this is a percentage or a flat sum depends on discountType, so read the two
     * together.
     */
    private double discount;
    private String discountType;
    private String countryCode;
    private String enquiryStatus;
    private String credit;
    private boolean disabled;
    private ArrayList<String> features;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /** "2" is a percentage; anything else is a flat amount. */
    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** "2" marks an enquiry plan. */
    public String getEnquiryStatus() {
        return enquiryStatus;
    }

    public void setEnquiryStatus(String enquiryStatus) {
        this.enquiryStatus = enquiryStatus;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Hands back the stored list itself, not a copy, so changes made through it show in this item;
     * null until setFeatures is called.
     */
    public ArrayList<String> getFeatures() {
        return features;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to that list are seen
     * by this item.
     */
    public void setFeatures(ArrayList<String> features) {
        this.features = features;
    }
}
