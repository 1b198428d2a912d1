/*
 * Holds a customer's contact person for a contacts list and orders contacts by their first-letter
 * field. A sorted list therefore groups names alphabetically, with entries that have no letter
 * placed after Z.
 */
package com.quadania.tw.model.crm;

import android.text.TextUtils;

/**
 * A CRM contact person of a customer; sorted by first letter, "#" last.
 */
public class ContactsModel implements Comparable<ContactsModel> {

    private String uuid;
    private String contactName;
    private String customerName;
    private String contactDept;
    private String contactJob;
    private String contactMob;
    private String contactTel;
    private String imgUrl;
    private String firstLetter;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContactDept() {
        return contactDept;
    }

    public void setContactDept(String contactDept) {
        this.contactDept = contactDept;
    }

    public String getContactJob() {
        return contactJob;
    }

    public void setContactJob(String contactJob) {
        this.contactJob = contactJob;
    }

    public String getContactMob() {
        return contactMob;
    }

    public void setContactMob(String contactMob) {
        this.contactMob = contactMob;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    /**
     * Compares only the normalised first letters, so two contacts with the same letter compare
     * equal (0), and a stable sort such as Collections.sort keeps their incoming order. another
     * must not be null.
     */
    @Override
    public int compareTo(ContactsModel another) {
        String a = sortLetter(firstLetter);
        String b = sortLetter(another.firstLetter);
        return a.compareTo(b);
    }

    /**
     * Letters sort as they are; anything else (and no letter) sorts after "Z".
     */
    private static String sortLetter(String letter) {
        // TextUtils.isEmpty catches both null and the empty string. '{' has a higher character
        // code than any of 'A' to 'Z', so "#" maps to "{" and sorts after "B", for example.
        if (TextUtils.isEmpty(letter) || !Character.isLetter(letter.charAt(0))) {
            return "{";
        }
        // Upper-casing makes "b" and "B" sort together, both as "B".
        return letter.toUpperCase();
    }
}
