/*
 * Data for one upcoming festival on the home screen, with no logic. Its date is display text that
 * FestivalAdapter shows under the name. Two flags, open and free-for-free-users, are read through
 * isAvailable and isFree rather than getters named after them.
 */
package model;

/**
 * An upcoming festival on the home screen.
 */
public class FestivalItem {

    private int id;
    private String name;
    private String image;
    /**
     * Date as display text, not a parsed date.
     */
    private String festivalDate;
    private boolean open;
    private boolean festivalForFreeUser;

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

    public String getFestivalDate() {
        return festivalDate;
    }

    public void setFestivalDate(String festivalDate) {
        this.festivalDate = festivalDate;
    }

    /**
     * Read back through isAvailable.
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Read back through isFree.
     */
    public void setFestivalForFreeUser(boolean festivalForFreeUser) {
        this.festivalForFreeUser = festivalForFreeUser;
    }

    /** A festival free users may open. */
    public boolean isFree() {
        return festivalForFreeUser;
    }

    /** Its posters can be opened now. */
    public boolean isAvailable() {
        return open;
    }
}
