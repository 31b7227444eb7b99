package com.lorsalia.whitelabel.carsharing;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.j;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.LocationService;

/**
 * Keeps the map, the context and the LocationService instance for that context.
 */
public class MapOverlayController {

	private MapCallback callback;
	private Context context;
	private Marker marker;
	private j overlay;
	private int zoom;
	private GoogleMap map;
	private LocationService locationService;

	public MapOverlayController(final GoogleMap map, final Context context,
			int zoom) {
		this.map = map;
		this.context = context;
		this.locationService = LocationService.getInstance(context);
		setZoom(zoom);
	}

	private class MapCallback extends AuthorityResponseReceiver {
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Unregisters the callback receiver from the stored context only when a callback is set.
	 */
	public void notifyCallback() {
		if (callback != null) {
			callback.unregister(context);
		}

	}

	public void clear() {
		if (overlay != null) {
			overlay.a();
			throw null;
		}
		overlay = null;
		if (marker != null) {
			marker.d();
			marker.a((String) null);
		}
		marker = null;
	}

}
