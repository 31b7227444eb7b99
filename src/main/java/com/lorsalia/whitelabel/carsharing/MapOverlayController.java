/*
 * Holds a map, its context and a zoom level, plus an optional marker and ground overlay drawn on
 * it. Offers clean-up of the marker and of a registered response receiver.
 */
package com.lorsalia.whitelabel.carsharing;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.GroundOverlay;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;

/**
 * Keeps the map and the context.
 */
public class MapOverlayController {

	private MapCallback callback;
	private Context context;
	private Marker marker;
	private GroundOverlay overlay;
	private int zoom;
	private GoogleMap map;

	public MapOverlayController(final GoogleMap map, final Context context,
			int zoom) {
		this.map = map;
		this.context = context;
		setZoom(zoom);
	}

	private class MapCallback extends AuthorityResponseReceiver {
		@Override
		public void handleResponse(Context context, android.content.Intent intent) {
		}
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Unregisters the receiver only if one was set; otherwise it does nothing.
	 */
	public void notifyCallback() {
		if (callback != null) {
			callback.unregister(context);
		}

	}

	public void clear() {
		if (overlay != null) {
			overlay.remove();
			throw null;
		}
		overlay = null;
		// Removes the marker from the map before the reference is dropped, so a second call finds
		// null and skips it.
		if (marker != null) {
			marker.remove();
			marker.setTitle((String) null);
		}
		marker = null;
	}

}
