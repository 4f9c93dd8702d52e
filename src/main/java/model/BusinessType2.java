/*
 * Serializable holder pairing one poster image with the background and text colours that go with
 * it, so the set can be passed between screens in an extra.
 */
package model;

import java.io.Serializable;

/**
 * A poster image with the background and text colours that suit it.
 */
public class BusinessType2 implements Serializable {

    private int id;
    private String image;
    /**
     * Colours stay as text as the server sends them; whoever draws must parse them.
     */
    private String bgColor;
    private String txtColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }
}
