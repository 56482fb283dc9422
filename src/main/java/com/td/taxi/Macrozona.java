package com.td.taxi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Region holding zonas and four byte-derived values. The list order is the index order that
 * getZona uses.
 */
public class Macrozona implements Serializable {
    private static final long serialVersionUID = 0L;
    private static String TAG = "Macrozona";
    private int id;
    private String name;
    private int valueB = 0;
    private int valueA = 0;
    private int valueC = 0;
    private int valueD = 0;
    // array of zonas.
    public ArrayList<Zona> zonas = new ArrayList<Zona>();

    /**
     * Gets the n-ith zona.
     * @param zonaIndex Zona index.
     * @return The specified zona.
     */
    public Zona getZona2(int zonaIndex) {
        // error, out-of-bounds
        if (zonaIndex >= zonas.size()) {
            // Only indexes at or past the end fall back to zona 0. An empty list yields null, and
            // a negative index reaches zonas.get as is.
            DebugLog.error(TAG, "ERROR: getZona() index="+zonaIndex+" size="+zonas.size());

            // if no regions available...
            if (zonas.size() == 0) {
                // return nothing
                return null;
            } else {
                // select the first available region
                zonaIndex = 0;
            }
        }
        // return the valid zona
        return zonas.get(zonaIndex);
    }

    /**
     * Clears all zonas and cords into a macroregion.
     */
    public void clearZonas() {
        if (!zonas.isEmpty()) {
        	zonas.clear();
        }
    }

    /**
     * Sets flags for a specific zona.
     * @param zonaId Zona identifier.
     * @param flags Zona flags.
     */
    public void setZonaFlags(byte zonaId, byte flags) {
        for (int i = 0; i < zonas.size(); i++) {
            // Every zona with a matching id is updated, not just the first.
            if (zonaId == zonas.get(i).getId()) {
                Zona zona = zonas.get(i);
                zona.setFlags(flags);
                // This writes back the same object, whose flags were already changed in place.
                zonas.set(i, zona);
            }
        }
    }

    /**
     * Sets macroregion values
     * @param valueA Value A.
     * @param valueB Value B.
     * @param valueC Value C.
     * @param valueD Value D.
     */
    public void setValues(byte valueA, byte valueB, byte valueC, byte valueD) {
        // Bytes are read as unsigned, so each value is 0..255: byte -56 becomes 200.
        this.valueA = (valueA >= 0) ? valueA : (256 + valueA);
        this.valueB = (valueB >= 0) ? valueB : (256 + valueB);
        this.valueC = (valueC >= 0) ? valueC : (256 + valueC);
        this.valueD = (valueD >= 0) ? valueD : (256 + valueD);
    }

    /**
     * Sets regional values
     * @param zonaId Zona identifier.
     * @param valueA Value A.
     * @param valueB Value B.
     * @param valueC Value C.
     * @param valueD Value D.
     */
    public void setZonaValues(byte zonaId, byte valueA, byte valueB, byte valueC, byte valueD) {
        for (int i = 0; i < zonas.size(); i++) {
            if (zonaId == zonas.get(i).getId()) {
                Zona zona = zonas.get(i);
                zona.setValues(valueA, valueB, valueC, valueD);
                zonas.set(i, zona);
            }
        }
    }

    /**
     * Set number for a specific zona.
     * @param zonaId Zona identifier.
     * @param number Zona printable number.
     */
    public void setZonaNumber(byte zonaId, int number) {
        for (int i = 0; i < zonas.size(); i++) {
            if (zonaId == zonas.get(i).getId()) {
                Zona zona = zonas.get(i);
                zona.setNumber(number);
                zonas.set(i, zona);
            }
        }
    }

    /**
     * Sets macroregion name.
     * @param name Macroregion name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a string description of this macroregion.
     * @return A string with macroregion description.
     */
    public String describe() {
        // Tab-separated name and values A to D. A null name prints as "null".
        return name + "\t" + valueA + "\t" + valueB + "\t" + valueC + "\t" + valueD;
    }

    /**
     * Sets macroregion identifier.
     * @param id Macroregion identifier.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gets current macroregion zona count.
     * @return Current zona count.
     */
    public int getZonaCount() {
        return zonas.size();
    }

    /**
     * Gets macroregion identifier.
     * @return Macroregion identifier.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets macroregion name.
     * @return Name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets value of B.
     * @return value of B.
     */
    public int getValueB() {
        return valueB;
    }

    /**
     * Gets value of A.
     * @return value of A.
     */
    public int getValueA() {
        return valueA;
    }

    /**
     * Gets value of C.
     * @return value of C.
     */
    public int getValueC() {
        return valueC;
    }

    /**
     * Gets value of D.
     * @return value of D.
     */
    public int getValueD() {
        return valueD;
    }
}
