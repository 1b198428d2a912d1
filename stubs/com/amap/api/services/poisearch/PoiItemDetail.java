/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which needs AMap's servers.
 * PoiItemDetail: PoiSearch answers no detail searches, so none is ever made.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {

    private PoiItemDetail() {
    }
}
