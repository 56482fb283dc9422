/*
 * Builds a list of Macrozona objects step by step from a stream of start, set and end calls, such
 * as those made by an XML handler. Only one macrozona, zona and coordinate are under construction
 * at a time. The set calls ignore an item that has not been started, while the end, add and ring
 * calls assume the matching start call came first. The calls must nest: startMacrozona, then
 * startZona, then startCoord with setLat and setLng, then addZonaCoord or addStopCoord, then
 * endZona, and finally endMacrozona.
 */
package com.td.taxi;

import java.util.ArrayList;

public class Zonificacion {
	public ArrayList<Macrozona> macrozonas = new ArrayList<Macrozona>();
	private Macrozona currentMacrozona = null;
	private Zona currentZona = null;
	private Coordinates currentCoord = null;
	String version = "00";
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		// Keeps the version at two characters: "7" becomes "07", and "123" keeps its last two
		// characters as "23". An empty string leaves the stored value unchanged.
		if(version.length()==1) {
			this.version = "0";
			this.version += version;
		} else if(version.length()==2) {
			this.version = version;
		} else if(version.length()>2) {
			this.version = version.substring(version.length()-2);
		}
	}
	
	/**
	 * Clears all macroregions, regions and cords into.
	 */
	public void clearMacrozonas() {
        if (!macrozonas.isEmpty()) {
        	macrozonas.clear();
        }
	}
	
	public void setMacrozonaId(String macrozonaId) {
		if(currentMacrozona != null) {
			currentMacrozona.setId(ConversionUtils.parseIntSafe(macrozonaId));
		}
	}
	
	public void startMacrozona() {
		currentMacrozona = (new Macrozona());
		currentMacrozona.setId(0);
		currentMacrozona.setName("");
	}
	
	public void setMacrozonaName(String macrozonaName) {
		if(currentMacrozona != null) {
			currentMacrozona.setName(macrozonaName);
		}
	}
	
	public void startZona() {
		currentZona = (new Zona());
		currentZona.setId(0);
		currentZona.setName("");
	}
	
	public void setZonaId(String zonaId) {
		if(currentZona != null) {
			currentZona.setId(ConversionUtils.parseIntSafe(zonaId));
		}
	}
	
	public void startCoord() {
		currentCoord = new Coordinates(0.0,0.0);
	}
	
	public void setZonaName(String zonaName) {
		if(currentZona != null) {
			currentZona.setName(zonaName);
		}
	}
	
	public void endMacrozona() {
		macrozonas.add(currentMacrozona);
		currentMacrozona = null;
	}
	
	public void setLat(String lat) {
		if(currentCoord != null)  {
			currentCoord.latitude = ConversionUtils.parseDoubleSafe(lat);
		}
	}
	
	public void endZona() {
		// Attaches the zona to the macrozona still open, so endZona must run before endMacrozona
		// clears it.
		currentMacrozona.zonas.add(currentZona);
		currentZona = null;
	}

	public void setLng(String lng) {
		if(currentCoord != null)  {
			currentCoord.longitude = ConversionUtils.parseDoubleSafe(lng);
		}
	}
	
	public void addZonaCoord() {
		currentZona.coords.add(currentCoord);
		currentCoord = null;
	}
	
	public void addStopCoord() {
		currentZona.stopCoords.add(currentCoord);
		currentCoord = null;
	}
	
	/**
	 * Repeats the first coordinate at the end to close the polygon, so three points become four.
	 * Rings of two or fewer points stay open.
	 */
	public void closeZonaRing() {
		// if the current zona has more than 2 coords.
		if(currentZona.coords.size() > 2) {
			// then add zona first coord as last coord
			currentZona.coords.add(currentZona.coords.get(0));
		}
	}

	public void closeStopRing() {
		// if the current zona has more than 2 stop coords.
		if(currentZona.stopCoords.size() > 2) {
			// then add first stop coord as last stop coord
			currentZona.stopCoords.add(currentZona.stopCoords.get(0));
		}
	}

}
