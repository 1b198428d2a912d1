/*
 * A picture record with public mutable fields: type, remark and picture URL, plus an optional type
 * uuid. The constructors set the first three or four fields and leave id and userId null. The
 * no-argument constructor leaves everything at its default value.
 */
package com.quadania.tw.model;

public  class  SalesPicModel {

    public int type;
    public String remark;
    public String picUrl;
    public String typeUuid;
    public String id;
    public String userId;

    public SalesPicModel(int type, String remark, String picUrl) {
        this.type = type;
        this.remark = remark;
        this.picUrl = picUrl;
    }

    public SalesPicModel(int type, String remark, String picUrl, String typeUuid) {
        this.type = type;
        this.remark = remark;
        this.picUrl = picUrl;
        this.typeUuid = typeUuid;
    }

    public SalesPicModel() {
    }
}
