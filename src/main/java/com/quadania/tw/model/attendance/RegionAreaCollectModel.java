package com.quadania.tw.model.attendance;

/**
 * Terminal count of a region, listed when the server gives no terminal list.
 */
public class RegionAreaCollectModel {

    private String regionName;
    private int count;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
