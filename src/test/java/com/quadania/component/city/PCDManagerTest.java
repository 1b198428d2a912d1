/*
 * Loads the province, city and district lists from the picker's data files and checks how they
 * link: a city's getLetter holds its province's id, and a district's getLetter holds its city's
 * code. A second test reads ProvinceManager's lists and looks a city up by code, expecting null
 * both for an unknown code and for one with quote characters.
 */
package com.quadania.component.city;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quadania.component.city.hand.PCDManager;
import com.quadania.component.city.model.CityModel;
import com.quadania.component.city.model.District;
import com.quadania.component.city.model.ProvinceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The city picker's data files parse into provinces, their cities and the cities' districts. */
@RunWith(RobolectricTestRunner.class)
public class PCDManagerTest {

    @Test
    public void provincesCitiesAndDistrictsLinkUp() {
        Context context = RuntimeEnvironment.getApplication();
        PCDManager manager = PCDManager.getInstance();
        List<ProvinceModel> provinces = manager.initPDatas(context);
        List<CityModel> cities = manager.initCDatas(context);
        List<District> districts = manager.initDDatas(context);

        // The parsed order matters: index 1 must be 广东省.
        ProvinceModel guangdong = provinces.get(1);
        assertEquals("广东省", guangdong.getName());
        List<String> gdCities = new ArrayList<>();
        for (CityModel c : cities) {
            // Cities belong to a province through getLetter holding the province id.
            if (guangdong.getId().equals(c.getLetter())) {
                gdCities.add(c.getName());
            }
        }
        assertEquals("[广州市, 深圳市]", gdCities.toString());
        // cities.get(2) is taken as 深圳市; districts refer to its code through getLetter.
        String shenzhen = cities.get(2).getCode();
        List<String> szDistricts = new ArrayList<>();
        for (District d : districts) {
            if (shenzhen.equals(d.getLetter())) {
                szDistricts.add(d.getName());
            }
        }
        assertEquals("[南山区, 福田区]", szDistricts.toString());
    }

    @Test
    public void cityListAndLookupByCode() {
        Context context = RuntimeEnvironment.getApplication();
        ProvinceManager manager = ProvinceManager.getInstance();
        assertEquals(4, manager.initProvinceDatas(context).size());
        List<CityModel> cities = manager.initCityDatas(context);
        // The city list is expected to end with a city under S.
        assertEquals("S", cities.get(cities.size() - 1).getLetter());
        assertEquals("杭州", manager.getCityData("330100", context).getName());
        assertEquals(null, manager.getCityData("999", context));
        // A code with quotes and an or clause must find nothing, just as an unknown code does.
        assertEquals(null, manager.getCityData("1' or '1'='1", context));
    }
}
