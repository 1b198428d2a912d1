package com.quadania.tw.activity.map;

import com.quadania.tw.signin.SignAddressSelectActivity;

/**
 * 地图选点：与签到地址选择是同一个界面（定位、周边地点列表、搜索），
 * 选中后返回 "location"（CardLocation）与 "time"。
 */
public class MapSelectActivity extends SignAddressSelectActivity {
}
