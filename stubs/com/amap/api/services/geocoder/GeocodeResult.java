/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which needs AMap's servers.
 * GeocodeResult: the app asks only for reverse geocodes, so none is ever made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
