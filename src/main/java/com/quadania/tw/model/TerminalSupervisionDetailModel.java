/*
 * Extends LocationActionModel with the results of a supervision visit: lists of check items,
 * TerminalDisplayNumData entries and promotions, plus a user name, a creator id and extended data
 * kept as a raw string. Every added field is public and also has a getter and setter.
 */
package com.quadania.tw.model;

import com.quadania.tw.signin.LocationActionModel;

import java.util.List;

public class TerminalSupervisionDetailModel extends LocationActionModel {
    public List<TerminalCheckData> supervisionCheckItemList;
    public List<TerminalDisplayNumData> supervisionProductList;
    public List<TerminalPromoEditData> supervisionPromoList;
    public String userName;
    /**
     * Java names are case-sensitive, so this createUserId and its getter and setter are separate
     * from the inherited setCreateUserid that the conversion methods in this package call.
     */
    public String createUserId;

    public String getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(String extendedData) {
        this.extendedData = extendedData;
    }

    /**
     * Unlike the photo model's ExtendedData object, extended data here is plain text.
     */
    public String extendedData;

    public List<TerminalCheckData> getSupervisionCheckItemList() {
        return supervisionCheckItemList;
    }

    public void setSupervisionCheckItemList(List<TerminalCheckData> supervisionCheckItemList) {
        this.supervisionCheckItemList = supervisionCheckItemList;
    }

    public List<TerminalDisplayNumData> getSupervisionProductList() {
        return supervisionProductList;
    }

    public void setSupervisionProductList(List<TerminalDisplayNumData> supervisionProductList) {
        this.supervisionProductList = supervisionProductList;
    }

    public List<TerminalPromoEditData> getSupervisionPromoList() {
        return supervisionPromoList;
    }

    public void setSupervisionPromoList(List<TerminalPromoEditData> supervisionPromoList) {
        this.supervisionPromoList = supervisionPromoList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
}
