/*
 * Data for one home tile with no logic beyond its accessors. Boolean flags tell what kind of tile
 * it is: festival, free-user festival, category or plan banner. Two of them have no getter under
 * their own name and are read through isFree and isPlanBanner.
 */
package model;

/**
 * A home tile: a trending item, a category or a business type.
 */
public class CategoryItem {

    private int id;
    private String name;
    private String image;
    /**
     * Marks the tile as a festival.
     */
    private boolean festival;
    private boolean festivalForFreeUser;
    private boolean category;
    private boolean plan;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFestival() {
        return festival;
    }

    public void setFestival(boolean festival) {
        this.festival = festival;
    }

    /**
     * Read back through isFree; there is no getter named after this field.
     */
    public void setFestivalForFreeUser(boolean festivalForFreeUser) {
        this.festivalForFreeUser = festivalForFreeUser;
    }

    public boolean isCategory() {
        return category;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }

    /**
     * Read back through isPlanBanner.
     */
    public void setPlan(boolean plan) {
        this.plan = plan;
    }

    /** A festival free users may open. */
    public boolean isFree() {
        return festivalForFreeUser;
    }

    /** A banner that leads to the plans. */
    public boolean isPlanBanner() {
        return plan;
    }
}
