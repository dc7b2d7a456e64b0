/*
 * Stand-in for the Baidu map SDK's PoiSearch: searches the places in places.tsv (beside this file,
 * read from the class path) instead of Baidu's servers. A nearby search keeps the places whose name
 * or address contains the keyword and that lie within the radius of the centre (great-circle
 * metres), nearest first, and answers with the asked page on the main looper; an empty page answers
 * RESULT_NOT_FOUND. destroy() drops answers not yet given.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private static List<PoiInfo> places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		final LatLng centre = option.location;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : places()) {
			if (option.keyword != null && (place.name.contains(option.keyword) || place.address.contains(option.keyword))
					&& DistanceUtil.getDistance(centre, place.location) <= option.radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(centre, a.location), DistanceUtil.getDistance(centre, b.location));
			}
		});
		int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(
				found.subList(from, Math.min(found.size(), from + option.pageCapacity))));
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	/** Lines of places.tsv: name, address, latitude, longitude, tab-separated; # starts a comment. */
	private static synchronized List<PoiInfo> places() {
		if (places == null) {
			List<PoiInfo> read = new ArrayList<PoiInfo>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						PoiSearch.class.getResourceAsStream("places.tsv"), "UTF-8"));
				try {
					for (String line; (line = in.readLine()) != null;) {
						if (line.length() > 0 && !line.startsWith("#")) {
							String[] f = line.split("\t");
							PoiInfo place = new PoiInfo();
							place.name = f[0];
							place.address = f[1];
							place.location = new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
							read.add(place);
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("places.tsv", e);
			}
			places = read;
		}
		return places;
	}
}
