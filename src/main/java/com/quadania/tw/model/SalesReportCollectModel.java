/*
 * A flat mutable row of names, ids, an avatar url, a job title, an int count and a double amount,
 * with a getter and setter for each. It is not Parcelable, and every String starts null and both
 * numbers start at zero until set. Nothing here checks which fields a given row fills, so callers
 * decide which ones apply.
 */
package com.quadania.tw.model;

/**
 * One row of a sales report summary (by organisation, user, terminal or product).
 */
public class SalesReportCollectModel {

    /**
     * The String fields are independent of each other, and any of them can stay null on a row that
     * never sets it.
     */
    private String orgName;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String jobTitle;
    private String terminalId;
    private String terminalName;
    private String treeName;
    private String productName;
    /**
     * saleAmount holds a whole-number count as an int, while saleMoney holds a fractional value as
     * a double.
     */
    private int saleAmount;
    private double saleMoney;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public String getTreeName() {
        return treeName;
    }

    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getSaleAmount() {
        return saleAmount;
    }

    /**
     * Stores the value as given, including negatives or zero. There is no range check.
     */
    public void setSaleAmount(int saleAmount) {
        this.saleAmount = saleAmount;
    }

    public double getSaleMoney() {
        return saleMoney;
    }

    /**
     * Stores the double as given. An unset row reads 0.0, the same as a row with no sales.
     */
    public void setSaleMoney(double saleMoney) {
        this.saleMoney = saleMoney;
    }

}
