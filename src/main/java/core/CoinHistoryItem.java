/*
 * Plain holder for one super coin history row with no logic of its own. Every value, the coin
 * counts included, is kept as a string, so a caller that adds or compares coins must parse them
 * first.
 */
package core;

/**
 * One row of the super coin history: who was referred, coins received and redeemed, the date and
 * the server's note.
 */
public class CoinHistoryItem {

    private String referUser;
    /**
     * Coins gained on this row, as text rather than a number.
     */
    private String coinsReceived;
    /**
     * Coins spent on this row, also as text.
     */
    private String coinsRedeemed;
    private String date;
    /**
     * Free text from the server describing the entry.
     */
    private String details;

    public String getReferUser() {
        return referUser;
    }

    public void setReferUser(String referUser) {
        this.referUser = referUser;
    }

    public String getCoinsReceived() {
        return coinsReceived;
    }

    public void setCoinsReceived(String coinsReceived) {
        this.coinsReceived = coinsReceived;
    }

    public String getCoinsRedeemed() {
        return coinsRedeemed;
    }

    public void setCoinsRedeemed(String coinsRedeemed) {
        this.coinsRedeemed = coinsRedeemed;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
