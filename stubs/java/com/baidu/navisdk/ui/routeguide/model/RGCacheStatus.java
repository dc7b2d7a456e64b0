/*
 * Stand-in for the Baidu navigation SDK's RGCacheStatus: what the point being picked on the map
 * becomes (1: a via point, 2: the end point, else nothing), set by the host before picking.
 */
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {

	public static int sPickPointType;
}
