package com.td.taxi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Zone with an outline ring and a stop ring. After parsing, a ring of three or more points ends
 * with its first point repeated.
 */
public class Zona implements Serializable {
	private static final long serialVersionUID = 0L;
	private int id;
	private String name;
    /** Zona printable number. */
    private int number = -1;
    /** Value B. */
    private int valueB = 0;
    /** Value A. */
    private int valueA = 0;
    /** Value C. */
    private int valueC = 0;
    /** Value D. */
    private int valueD = 0;
    /** Flag A. */
    private boolean flagA = false;
    /** Flag B. */
    private boolean flagB = true;
    /** Flag C. */
    private boolean flagC = false;
	// zona and stop coordinates.
	public ArrayList<Coordinates> coords = new ArrayList<Coordinates>();		
	public ArrayList<Coordinates> stopCoords = new ArrayList<Coordinates>();		

    /**
     * Clears all regions cords.
     */
    public void clearCoords() {
        // Both rings are emptied, but the list objects are kept.
        if (!coords.isEmpty()) {
            coords.clear();
        }
        if (!stopCoords.isEmpty()) {
            stopCoords.clear();
        }
    }

    /**
     * Sets zona flags.
     * @param flags Zona flags.
     */
    public void setFlags(byte flags) {
        // Only bits 0, 1 and 4 are read and the rest are ignored. Example: 0x13 sets all three
        // flags. 0x01 sets A only and clears B, which otherwise defaults to true.
        flagA = (flags & 1) != 0;
        flagB = (flags & 2) != 0;
        // bit 4 (0x10)
        flagC = (flags & 0x10) != 0;
    }

    /**
     * Sets zona values
     * @param valueA Value A.
     * @param valueB Value B.
     * @param valueC Value C.
     * @param valueD Value D.
     */
    public void setValues(byte valueA, byte valueB, byte valueC, byte valueD) {
        // Bytes are read as unsigned, 0..255: byte -1 becomes 255.
        this.valueA = (valueA >= 0) ? valueA : (256 + valueA);
        this.valueB = (valueB >= 0) ? valueB : (256 + valueB);
        this.valueC = (valueC >= 0) ? valueC : (256 + valueC);
        this.valueD = (valueD >= 0) ? valueD : (256 + valueD);
    }

    /**
     * Sets zona identifier.
     * @param id Zona identifier.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets zona printable number.
     * @param number Zona printable number.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Sets zona name.
     * @param name Zona name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets flag A.
     * @param flagA Flag A.
     */
    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    /**
     * Sets flag B.
     * @param flagB Flag B.
     */
    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    /**
     * Sets flag C.
     * @param flagC Flag C.
     */
    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

	public ArrayList<Coordinates> getCoords() {
		// Returns the live list, so changes made by callers alter this zona.
		return coords;
	}

    public ArrayList<Coordinates> getStopCoords() {
        return stopCoords;
    }

    /**
     * @return Identifier
     */
	public int getId() {
		return id;
	}

	/**
	 * @return Zona name
	 */
	public String getName() {
		return name;
	}

    /**
     * Gets the distance that places an occupied taxi in this zona (the zone offset of setNumber).
     * @return Distance in meters.
     */
    public int getOccupiedDistance() {
        // Stays -1 until setNumber is called.
        return number;
    }

    /**
     * Tells if flag C (hired location) is set.
     * @return true if set.
     */
    public boolean isHiredEnabled() {
        return flagC;
    }

    /**
     * Tells if flag A (stop location) is set.
     * @return true if set.
     */
    public boolean isStopEnabled() {
        return flagA;
    }

    /**
     * Tells if flag B (zone location) is set.
     * @return true if set.
     */
    public boolean isZoneEnabled() {
        return flagB;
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
