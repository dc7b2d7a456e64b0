/*
 * Stand-in for the Baidu map SDK's MapPoi, a place label tapped on the map: the app only names the
 * type (OnMapClickListener.onMapPoiClick) and reads nothing of it.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
