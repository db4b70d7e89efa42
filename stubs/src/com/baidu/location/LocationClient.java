// Stand-in for Baidu's LocationClient: hands on to Android's LocationManager and reports its locations as BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A scan span of 0 keeps updates coming here, while Baidu's client locates just once.
			lm.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: no updates
		}
	}

	public void stop() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Coordinates stay as Android reports them; Baidu's client would convert them to the
		// option's coordinate type.
		BDLocation bd = new BDLocation(location, option.needAddress ? addressOf(location) : null);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bd);
		}
	}

	private String addressOf(Location location) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no geocoder or no answer: no address
		}
		return null;
	}
}
