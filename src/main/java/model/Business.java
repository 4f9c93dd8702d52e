/*
 * Serializable holder for one business, so a whole Business can be put in an Intent extra for the
 * business form. It has no logic. Most fields are strings as the server sends them; id and typeId
 * are ints.
 */
package model;

import java.io.Serializable;

/**
 * A user's business as the server stores it.
 */
public class Business implements Serializable {

    /**
     * Server id of the business.
     */
    private int id;
    private String name;
    private String tagline;
    private String socialPage;
    /**
     * Logo image reference as the server stores it.
     */
    private String logo;
    private String phone;
    /**
     * Second phone number, separate from the main one.
     */
    private String phoneAlternate;
    private String email;
    private String website;
    private String address;
    private String description;
    /**
     * The default flag is text, not a boolean; BusinessFragment treats it as default when it
     * equals "1" ignoring case.
     */
    private String isDefault;
    /**
     * Name of the business's type, kept beside its topic and numeric id.
     */
    private String typeName;
    private String typeTopic;
    private int typeId;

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

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getSocialPage() {
        return socialPage;
    }

    public void setSocialPage(String socialPage) {
        this.socialPage = socialPage;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneAlternate() {
        return phoneAlternate;
    }

    public void setPhoneAlternate(String phoneAlternate) {
        this.phoneAlternate = phoneAlternate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the raw default flag text; the getter drops the "is" of the field name.
     */
    public String getDefault() {
        return isDefault;
    }

    public void setDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeTopic() {
        return typeTopic;
    }

    public void setTypeTopic(String typeTopic) {
        this.typeTopic = typeTopic;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
