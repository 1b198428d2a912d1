/*
 * Holds the full detail of a CRM customer for display and editing: identity, level, contact
 * mobile, email, region and address fields, website, remarks, an industry choice, a point given as
 * two doubles, and a list of image URLs. It is a plain holder with no parcelling or checks, so
 * values go in and come out exactly as set.
 */
package com.quadania.tw.model.crm;

import java.util.List;

/**
 * A CRM customer's details; industry is an index into the industry list, -1 for none.
 */
public class CustomerDetailModel {

    private String uuid;
    private String name;
    private String customerLevel;
    private String contactPersonMobile;
    private String email;
    private String region;
    private String address;
    private String addressTitle;
    private String postcode;
    private String website;
    private String remarks;
    /**
     * Starts at -1 so that a customer with no industry chosen is told apart from index 0, the
     * first entry of the industry list. Callers must check for -1 before indexing.
     */
    private int industry = -1;
    /**
     * pointX and pointY default to 0.0 when never set, so 0.0 cannot tell an unset point from one
     * that really is at zero.
     */
    private double pointX;
    private double pointY;
    /**
     * Null until setImageUrls is called. The getter returns the stored list itself, so changes
     * made through it change this model.
     */
    private List<String> imageUrls;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerLevel() {
        return customerLevel;
    }

    public void setCustomerLevel(String customerLevel) {
        this.customerLevel = customerLevel;
    }

    public String getContactPersonMobile() {
        return contactPersonMobile;
    }

    public void setContactPersonMobile(String contactPersonMobile) {
        this.contactPersonMobile = contactPersonMobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getIndustry() {
        return industry;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public double getPointX() {
        return pointX;
    }

    public void setPointX(double pointX) {
        this.pointX = pointX;
    }

    public double getPointY() {
        return pointY;
    }

    public void setPointY(double pointY) {
        this.pointY = pointY;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

}
