// Stand-in for Baidu's location SDK: one location from Android's LocationManager, with its address.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location location;
	private final String address;

	BDLocation(Location location, String address) {
		this.location = location;
		this.address = address;
	}

	public String getAddrStr() {
		return address;
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
