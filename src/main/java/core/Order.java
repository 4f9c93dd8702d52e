/*
 * Plain holder for one order in the order history, with no logic. Price and currency are kept
 * apart as strings, and expiry is a separate boolean next to the payment status text.
 */
package core;

/**
 * One order from the order history: the plan bought, its price and date, and the payment state.
 */
public class Order {

    private String id;
    private String plan;
    /**
     * Price as text, read together with currencyCode to show it.
     */
    private String amount;
    private String date;
    private String currencyCode;
    /**
     * Payment state as the server words it.
     */
    private String status;
    /**
     * Expiry is kept apart from status, so an order can carry both a paid status and an expired
     * flag.
     */
    private boolean expired;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
