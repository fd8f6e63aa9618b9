/*
 * Finds a rough position from one of three sources: the CDMA serving cell, the GSM serving cell,
 * or the last fix of the best enabled location provider. Each method returns a GPSLocation or
 * null. All of them read system services through AndroidUtils' application context and swallow
 * exceptions. Null therefore covers no location, a missing permission, or a phone type that does
 * not match the cast.
 */
package com.belsanex.ganga.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/*this class for get cell and device location*/
public class LocationUtils {
	/**
	 * Coordinates are in millionths of a degree. For CDMA, cellid and loc hold the network id and
	 * base station id; for GSM, they hold the cell id and location area code.
	 */
	public static class GPSLocation{
		public long latitude;
		public long longitude;
		public int cellid;
		public int loc;
	}
	
	public static GPSLocation CDMAGetLocation() {
		GPSLocation loc = null;
		TelephonyManager tmgr = (TelephonyManager) AndroidUtils.
				getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// On a GSM phone the cell location is not a CdmaCellLocation, so the cast throws and
			// the method returns null.
			CdmaCellLocation cdmacelllocation = (CdmaCellLocation) tmgr
					.getCellLocation();
            if(cdmacelllocation != null){
            	loc = new GPSLocation();
    			loc.cellid = cdmacelllocation.getNetworkId();
    			loc.loc = cdmacelllocation.getBaseStationId();
    			
    			// Base station coordinates come in quarter arc-seconds, 14400 per degree. They are
    			// scaled to millionths of a degree before the division, so 439200 gives 30500000.
    			loc.latitude = cdmacelllocation.getBaseStationLatitude() * 1000000L / 14400L;
    			loc.longitude = cdmacelllocation.getBaseStationLongitude() * 1000000L / 14400L;
            }
		} catch (Exception e) {
		}
		return loc;
	}
	
	/**
	 * Fills only the cell fields; latitude and longitude stay 0 because a GSM cell location
	 * carries no coordinates.
	 */
	public static GPSLocation GSMGetLocation() {
		GPSLocation loc = null;
		try {
			TelephonyManager tmgr = (TelephonyManager) AndroidUtils.
					getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	        GsmCellLocation gsmcelllocation = (GsmCellLocation) tmgr.getCellLocation();
	        if (gsmcelllocation != null) {
	        	
	        	loc = new GPSLocation();
	        	
	        	loc.cellid = gsmcelllocation.getCid();
	            loc.loc = gsmcelllocation.getLac();
	        }
		} catch (Throwable tr) {

		}
		return loc;

	}

	public static GPSLocation DeviceGetLocation() {
		GPSLocation loc = null;
		try {
			LocationManager locationManager = (LocationManager) AndroidUtils.
					getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 粗略精度
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH); // 高功耗
			criteria.setSpeedRequired(false);
			// 从可用的位置提供器中，匹配以上标准的最佳提供器
			String currentProvider = locationManager.getBestProvider(criteria, true);
			Location location = locationManager.getLastKnownLocation(currentProvider);
			if (location != null) {

				loc = new GPSLocation();
				// Scales to millionths of a degree, and the cast truncates toward zero, so
				// 30.1234567 becomes 30123456.
				loc.longitude = (long) (location.getLongitude() * 1000000);
				loc.latitude = (long) (location.getLatitude() * 1000000);
				
				
			}
		} catch (Throwable e) {
			loc = null;
		}
		return loc;
	}


	public static GPSLocation getLocation() {
		return null;
	}
}
