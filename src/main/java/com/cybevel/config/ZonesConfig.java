/*
 * Holds a serializable list of Macrozona objects and a version string, which
 * SmartTdConfigParser.getTariff fills through addZone and setVersion. Lookups are forgiving: id
 * searches fall back to index 0, and the value getters fall back to 1 for out-of-range indices, so
 * callers cannot tell a miss from a real first entry or a real id of 1.
 */
package com.cybevel.config;

import com.td.taxi.ConversionUtils;
import com.td.taxi.Macrozona;
import com.td.taxi.Zona;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class ZonesConfig implements Serializable {
    private static final long serialVersionUID = 0;
    private ArrayList<Macrozona> zones = new ArrayList<>();
    private String version = null;

    public ZonesConfig() {
    }

    public int getZoneCount() {
        return this.zones.size();
    }

    /**
     * Returns the id of the zone at zoneIndex inside the macrozona at macroIndex; with three
     * macrozonas, indices 5 and 0 return the fallback 1.
     */
    public int getZoneValue(int macroIndex, int zoneIndex) {
        int result = 1;

        if (macroIndex >= 0 && macroIndex < this.zones.size()) {
            Macrozona macrozona = getZone(macroIndex);
            if (macrozona != null && zoneIndex >= 0 && zoneIndex < macrozona.zonas.size()) {
                result = macrozona.zonas.get(zoneIndex).getId();
            }
        }
        return result;
    }

    /**
     * An index past the end is reset to 0 rather than taken modulo the size, so index 5 with three
     * entries returns entry 0. An empty list gives null, and a negative index throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public Macrozona getZone(int index) {
        if (index >= this.zones.size()) {
            if (this.zones.size() == 0) {
                return null;
            }

            index = 0;
        }

        return this.zones.get(index);
    }

    /**
     * Unlike getZone, an out-of-range index throws here instead of being redirected.
     */
    public void setZone(int index, Macrozona zonas) {
        this.zones.set(index, zonas);
    }

    public void addZone(Macrozona zonas) {
        this.zones.add(zonas);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMacroZoneValue(int index) {
        int result = 1;

        if (index >= 0 && index < this.zones.size()) {
            Macrozona macrozona = getZone(index);
            if (macrozona != null) {
                result = macrozona.getId();
            }
        }
        return result;
    }

    /**
     * Returns the position of zonaId within the macrozona whose id is macrozonaId. An unknown
     * macrozonaId searches the first macrozona instead, and an unknown zonaId returns 0.
     */
    public int findSubZoneIndex(int macrozonaId, int zonaId) {
        int result;
        result = 0;

        int zoneIndex = findZoneIndex(macrozonaId);
        Macrozona macroZone = getZone(zoneIndex);
        if(macroZone != null) {
            for(int i = 0; i < macroZone.zonas.size(); i++) {
                Zona zone = macroZone.getZona2(i);
                if(zone.getId() == zonaId) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Formats the version as two characters: 7 becomes 07, while 123 is formatted as 123 and then
     * cut to its last two digits, 23.
     */
    public String getFormattedVersion() {
        int val = ConversionUtils.parseIntSafe(this.version);

        String result = String.format(Locale.US, "%02d", new Object[] { val });
        if (result == null) {
            result = "00";
        }
        else {
            int len = result.length();
            if (len == 0) {
                result = "00";
            } else {
                if (len == 1) {
                    result = "0" + result;
                } else if (len > 2) {
                    result = result.substring(len-2, len);
                }
            }
        }

        return result;
    }

    public int findZoneIndex(int zoneId) {
        int zoneIndex;
        int i;
        boolean found;

        zoneIndex = 0;
        found = false;
        // Stops at the first match, so duplicate ids resolve to the lowest index; no match returns
        // 0.
        for(i=0; i<this.zones.size() && !found; i++) {
            Macrozona zone = getZone(i);
            if(zone != null && zone.getId() == zoneId) {
                zoneIndex = i;
                found = true;
                break;
            }
        }

        return zoneIndex;
    }

    public void clear() {
        if(!zones.isEmpty()) {
            zones.clear();
        }
    }
}
