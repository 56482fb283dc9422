/*
 * Holds a position and its address parts in static fields shared by the whole process, so code
 * writes and reads them without creating an instance. reset returns every field to 0.0 or "". Most
 * string setters turn null or empty input into "" and log non-empty values under LOG_TAG.
 * setGeocoderName and setGeocoderExtra store their argument unchanged. The admin getters and
 * isValidAddress combine the stored parts. Fields change one setter call at a time, so a full
 * address is only consistent once all its setters have run.
 */
package com.td.taxi;

public class GeocoderState 
{
	private static final String LOG_TAG = "TDActivity";
	
	/**
	 * Fields start at 0.0 or "" and reset restores those values, so getters return null only after
	 * setGeocoderName or setGeocoderExtra has stored a null.
	 */
	private static double latitude = 0.0;
	private static double longitude = 0.0;
	private static String geocoderName = "";
	private static String countryGeocoder = "";
	private static String countryNameGeocoder = "";
	private static String adminGeocoder = "";
	private static String subadminGeocoder = "";
	private static String cityGeocoder = "";
	private static String streetGeocoder = "";
	private static String streetNumberGeocoder = "";
	private static String addressline = "";
	private static String feature = "";
	private static String geocoderExtra = "";

	public static void reset()
	{
		latitude = 0.0;
		longitude = 0.0;
		geocoderName = "";
		countryGeocoder = "";
		countryNameGeocoder = "";
		adminGeocoder = "";
		subadminGeocoder = "";
		cityGeocoder = "";
		streetGeocoder = "";
		streetNumberGeocoder = "";
		addressline = "";
		feature = "";
		geocoderExtra = "";
	}
	
	public static void setLatitude(double latitude)
	{
		GeocoderState.latitude = latitude;
	}
	
	/**
	 * Skips the null/empty check the address setters apply, and also skips logging.
	 */
	public static void setGeocoderName(String value)
	{
		geocoderName = value;
	}
	
	public static double getLatitude()
	{
		return latitude;
	}

	public static void setLongitude(double longitude)
	{
		GeocoderState.longitude = longitude;
	}

	/**
	 * Each address setter follows this pattern: a non-empty value is logged and stored, while null
	 * or "" is stored as "", so the getters never return null.
	 */
	public static void setCountryGeocoder(String countryGeocoder)
	{
		if (countryGeocoder != null && countryGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_countryGeocoder="+countryGeocoder);
			GeocoderState.countryGeocoder = countryGeocoder;
		}
		else
		{
			GeocoderState.countryGeocoder = "";
		}
	}

	public static double getLongitude()
	{
		return longitude;
	}
	public static void setCountryNameGeocoder(String countryNameGeocoder)
	{
		if (countryNameGeocoder != null && countryNameGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_countryNameGeocoder="+countryNameGeocoder);
			GeocoderState.countryNameGeocoder = countryNameGeocoder;
		}
		else
		{
			GeocoderState.countryNameGeocoder = "";
		}
	}

	public static String getGeocoderName()
	{
		return geocoderName;
	}
	
	public static void setAdminGeocoder(String adminGeocoder)
	{
		if (adminGeocoder != null && adminGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_adminGeocoder="+adminGeocoder);
			GeocoderState.adminGeocoder = adminGeocoder;
		}
		else
		{
			GeocoderState.adminGeocoder = "";
		}
	}

	public static String getCountryGeocoder()
	{
		return countryGeocoder;
	}
	
	public static void setSubadminGeocoder(String subadminGeocoder)
	{
		if (subadminGeocoder != null && subadminGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_subadminGeocoder="+subadminGeocoder);
			GeocoderState.subadminGeocoder = subadminGeocoder;
		}
		else
		{
			GeocoderState.subadminGeocoder = "";
		}
	}

	public static String getCountryNameGeocoder()
	{
		return countryNameGeocoder;
	}
	
	public static void setCityGeocoder(String cityGeocoder)
	{
		if (cityGeocoder != null && cityGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_cityGeocoder="+cityGeocoder);
			GeocoderState.cityGeocoder = cityGeocoder;
		}
		else
		{
			GeocoderState.cityGeocoder = "";
		}
	}

	/**
	 * Prefers adminGeocoder and falls back to subadminGeocoder when admin is empty: admin "A" with
	 * subadmin "B" gives "A", and admin "" with subadmin "B" gives "B".
	 */
	public static String getBestAdmin()
	{
		return (adminGeocoder != null && adminGeocoder.length()>0) ? adminGeocoder : subadminGeocoder;
	}
	
	public static void setStreetGeocoder(String streetGeocoder)
	{
		if (streetGeocoder != null && streetGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_streetGeocoder="+streetGeocoder);
			GeocoderState.streetGeocoder = streetGeocoder;
		}
		else
		{
			GeocoderState.streetGeocoder = "";
		}
	}

	/**
	 * The mirror of getBestAdmin: subadmin "B" with admin "A" gives "B", and subadmin "" gives
	 * "A".
	 */
	public static String getFallbackAdmin()
	{
		return (subadminGeocoder != null && subadminGeocoder.length()>0) ? subadminGeocoder : adminGeocoder;
	}
	
	public static void setStreetNumberGeocoder(String streetNumberGeocoder)
	{
		if (streetNumberGeocoder != null && streetNumberGeocoder.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set__streetNumberGeocoder="+streetNumberGeocoder);
			GeocoderState.streetNumberGeocoder = streetNumberGeocoder;
		}
		else
		{
			GeocoderState.streetNumberGeocoder = "";
		}
	}

	public static String getCityGeocoder()
	{
		return cityGeocoder;
	}

	public static void setAddressline(String addressline)
	{
		if (addressline != null && addressline.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_addressline="+addressline);
			GeocoderState.addressline = addressline;
		}
		else
		{
			GeocoderState.addressline = "";
		}
	}

	public static String getStreetGeocoder()
	{
		return streetGeocoder;
	}
	
	public static void setFeature(String feature)
	{
		if (feature != null && feature.length()>0)
		{
			DebugLog.debug(LOG_TAG, "set_feature="+feature);
			GeocoderState.feature = feature;
		}
		else
		{
			GeocoderState.feature = "";
		}
	}	
	
	public static String getStreetNumberGeocoder()
	{
		return streetNumberGeocoder;
	}

	/**
	 * Stored as given, with no check and no log, so null is kept.
	 */
	public static void setGeocoderExtra(String geocoderExtra)
	{
		GeocoderState.geocoderExtra = geocoderExtra;
	}

	public static String getAddressline()
	{
		return addressline;
	}
	
	public static String getFeature()
	{
		return feature;
	}	

	public static String getGeocoderExtra()
	{
		return geocoderExtra;
	}

	/**
	 * True only when addressline, city, country name and street are all non-empty and feature is
	 * non-null. Whole-string matches are also rejected: with city "C" and feature "F", an
	 * addressline of "C" or "F C" fails. A street containing "S/N" in any letter case also fails,
	 * since the street is upper-cased before the check.
	 */
	public static boolean isValidAddress()
	{
		return addressline != null 
				&& addressline.length()>0
				&& cityGeocoder != null
				&& cityGeocoder.length()>0
				&& countryNameGeocoder != null
				&& countryNameGeocoder.length()>0
				&& !addressline.trim().equals(cityGeocoder.trim())
				&& !addressline.trim().equals(countryNameGeocoder.trim())
				&& feature != null 
				&& !addressline.trim().equals(feature.trim() + " " +cityGeocoder.trim())
				&& streetGeocoder != null
				&& streetGeocoder.length()>0
			 	&& !streetGeocoder.toUpperCase().contains("S/N");
	}
}
