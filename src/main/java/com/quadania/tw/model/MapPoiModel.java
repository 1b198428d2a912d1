/*
 * Holds one map location picked from an AMap POI search: an address line, a title, a coordinate
 * and an area code. The PoiItem constructor fills these from a search hit, and setters let callers
 * build or edit one by hand. The object moves between Android components through Parcel and leaves
 * as a JSONObject from getJson. Parcel writing and reading must keep the same field order, and
 * currentTitle travels along neither path.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPoiModel implements Parcelable {
    private String locationName;
    private String locationTitle;
    private LatLonPoint point;
    private String areaCode;
    /**
     * Set only through its setter; after a parcel round trip it is null because neither parcel
     * method touches it.
     */
    private String currentTitle;

    /**
     * Reads the four fields in exactly the order writeToParcel writes them; changing one side
     * alone shifts every later value.
     */
    private MapPoiModel(Parcel in) {
        locationName = in.readString();
        locationTitle = in.readString();
        point = in.readParcelable(LatLonPoint.class.getClassLoader());
        areaCode = in.readString();
    }

    public MapPoiModel() {
    }

    public MapPoiModel(PoiItem poi) {
        this.locationTitle = poi.getTitle();
        // City name, ad name and snippet are joined with no separator, so parts "A", "B" and "C"
        // give "ABC"; the title replaces this only when the joined text is empty.
        String string = poi.getCityName() + poi.getAdName() + poi.getSnippet();
        this.locationName = TextUtils.isEmpty(string) ? poi.getTitle() : string;
        this.point = poi.getLatLonPoint();
        this.areaCode = poi.getAdCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(locationTitle);
        dest.writeParcelable(point, flags);
        dest.writeString(areaCode);
    }


    public String getLocationName() {
        return locationName;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    @Override
    public String toString() {
        return "MapPoiModel [locationName=" + locationName + ", locationTitle=" + locationTitle + ", point=" + point + "]";
    }

    public JSONObject getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("locationName", this.locationName);
            jsonObject.put("locationTitle", this.locationTitle);

            JSONObject jsonPoint = new JSONObject();
            // Latitude goes under key a and longitude under key b in a nested point object, and
            // point must be non-null here because its getters are called directly.
            jsonPoint.put("a", this.point.getLatitude());
            jsonPoint.put("b", this.point.getLongitude());
            jsonObject.put("point", jsonPoint);

            jsonObject.put("areaCode", this.areaCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static final Creator<MapPoiModel> CREATOR = new Creator<MapPoiModel>() {
        @Override
        public MapPoiModel[] newArray(int size) {
            return new MapPoiModel[size];
        }

        @Override
        public MapPoiModel createFromParcel(Parcel source) {
            return new MapPoiModel(source);
        }
    };


}
