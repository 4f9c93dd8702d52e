package model;

/**
 * The user's current plan as the server last reported it.
 */
public class ConfigHolder {

    private String planName;
    private String totalCredits;
    private String extraPlanMessage;
    private int remainingCredits;
    private int creditPerImage;
    private int creditPerCustomImage;
    private boolean paidUser;
    private boolean initialized;

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setTotalCredits(String totalCredits) {
        this.totalCredits = totalCredits;
    }

    public void setExtraPlanMessage(String extraPlanMessage) {
        this.extraPlanMessage = extraPlanMessage;
    }

    public void setRemainingCredits(int remainingCredits) {
        this.remainingCredits = remainingCredits;
    }

    public void setCreditPerImage(int creditPerImage) {
        this.creditPerImage = creditPerImage;
    }

    public void setCreditPerCustomImage(int creditPerCustomImage) {
        this.creditPerCustomImage = creditPerCustomImage;
    }

    public void setPaidUser(boolean paidUser) {
        this.paidUser = paidUser;
    }

    public boolean isPremium() {
        return paidUser;
    }

    /** The credits left on the plan. */
    public int getUsedCount() {
        return remainingCredits;
    }

    /** The credits one save costs. */
    public int getLimit() {
        return creditPerImage;
    }

    /** The credits one custom poster save costs. */
    public int getCustomLimit() {
        return creditPerCustomImage;
    }

    /** The plan's total credits, as text. */
    public String getCredit() {
        return totalCredits;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
