package com.td.taxi;

/**
 * Meter configuration.
 */
public class MeterConfig {
	/**
	 * All state is static, so one configuration is shared process-wide and each load replaces the
	 * previous one.
	 */
	private static String TAG = "bravocfg";
	private static String data = "000";
	private static int dataLength = 3;
    /** Meter serial number. */
	private static String serial = "0000";
	/** Configuration version. */
	private static String version = "000";
	private static String name = "";
	private static String license = "";
	private static String fiscalId = "";
	private static String auxA = "  0000";
	private static String auxB = "   00000000";
	private static int permitsSubscriber = 1;
	private static int connectionMode = 3;
	private static int secondsAcceptDispatch = 30;
	private static int permitsDispatch = 56;
	private static int minutesNoCoverage = 0;
	private static int ticketOptional = 1;
	private static int lockState = 0;
    private static boolean locked = false;
	private static final int RECORD_LENGTH = 19;

    /**
     * Reads a field from current configuration data.
     * @param start Start position.
     * @param length Field length.
     * @return Field value, or empty if out of the data range.
     */
    private static String readField(int start, int length) {
        // Returns "" instead of throwing when the field runs past the data: with 10 characters
        // loaded, readField(3, 24) gives "".
        String value = "";
        if ((start + length) <= dataLength) {
            value = data.substring(start, start + length);
        }
        return value;
    }

    /**
     * Resets configuration data.
     */
    public static void reset() {
        // serial, permitsDispatch, minutesNoCoverage, ticketOptional, lockState and locked are not
        // reset here. They keep values from an earlier load when a new config is too short to hold
        // them.
        data = "000";
        dataLength = 3;
        setVersion("000");
        setName("");
        setLicense("");
        setFiscalId("");
        setAuxA("  0000");
        setAuxB("   00000000");
        setPermitsSubscriber(1);
        setConnectionMode(3);
        setSecondsAcceptDispatch(30);
        setVehicleTag("");
    }
	
	/**
	 * @param lockState the lockState to set
	 */
	public static void setLockState(int lockState) {
		MeterConfig.lockState = lockState;
	}


	/**
	 * Load configuration data.
	 * @param config Configuration data.
	 */
	public static void loadValue(String config) {
		boolean lockMeter = false;
        DebugLog.debug(TAG, "setValue " + config);
		// reset configuration data to avoid inconsistences
		reset();
		// Defaults are restored before the new data is read, so fields absent from a shorter
		// config revert to them instead of keeping earlier values.
		data = config;
		dataLength = config.length();
        // if configuration contains version
        if (dataLength >= 3) {
            // Fixed 0-based positions: version 0-2, name 3-26, license 27-37, fiscal id 51-64,
            // auxA 65-70, permitsSubscriber 198, secondsAcceptDispatch 209-211, minutesNoCoverage
            // 236-237, permitsDispatch 242, ticketOptional 421, connectionMode 906, serial
            // 1339-1342, lockState 1343, lock byte 1677, vehicle tag 1679-1684.
            setVersion(readField(0, 3));
        }
        // if configuration contains name
        if (dataLength >= 27) {
            setName(readField(3, 24));
        }
        // if configuration contains license
        if (dataLength >= 38) {
            setLicense(readField(27, 11));
        }
        // if configuration contains auxB
        if (dataLength > 41) {
            setAuxB(readField(30, 11));
        }
        // if configuration contains fiscal identifier
        if (dataLength >= 65) {
            setFiscalId(readField(51, 14));
        }
        // if configuration contains auxA
        if (dataLength > 71) {
            setAuxA(readField(65, 6));
        }
        // if configuration contains permiteAbonado
        if (dataLength > 199) {
            // A numeric field that fails to parse, including a blank or space-padded one, is
            // logged and keeps its reset or earlier value.
            String tmp = readField(198, 1);
            try {
                setPermitsSubscriber(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
        // if configuration contains segundosAceptaDespacho
        if (dataLength > 212) {
            String tmp = readField(209, 3);
            try {
                setSecondsAcceptDispatch(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
        // if configuration contains minutosSinCobertura
        if (dataLength > 238) {
            String tmp = readField(236, 2);
            try {
                setMinutesNoCoverage(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
        // if configuration contains permitePison
        if (dataLength > 243) {
            String tmp = readField(242, 1);
            try {
                setPermitsDispatch(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
        // if configuration contains modoConexion
        if (dataLength > 907) {
            String tmp = readField(906, 1);
            try {
                setConnectionMode(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
        // if configuration contains ticketOptional
        if (dataLength > 421) {
            String tmp = readField(421, 1);
            try {
                setTicketOptional(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
        // if configuration contains serial
        if (dataLength >= 1339) {
            setSerial(readField(1339, 4));
        }
        // if configuration contains lockState
        if (dataLength >= 1343) {
            String tmp = readField(1343, 1);
            try {
                setLockState(Integer.parseInt(tmp));
            } catch (NumberFormatException nfe) {
                DebugLog.error(TAG, "Error integer format");
            }
        }
		// if configuration contains the lock flag (bit 0)
		if (dataLength >= 1677) {
			String tmp = readField(1677, 1);
			if (tmp != null && tmp.length() > 0) {
				// This local array shadows the static data string inside this block.
				byte[] data = tmp.getBytes();
				if( ((data != null) && (data.length > 0 )) ) {
					// Only the lowest bit of the character's first byte counts: '1' (0x31) locks
					// and '0' (0x30) does not.
					if( (data[0] &  0x01) == 0x01) {
						lockMeter = true;
					}
					setLocked(lockMeter);
				}
				else {
					lockMeter = false;
					setLocked(lockMeter);
				}
			} else {
				lockMeter = false;
				setLocked(lockMeter);
			}
		} else {
			// Configs too short to reach the lock byte leave the meter unlocked.
			lockMeter = false;
			setLocked(lockMeter);
		}
		DebugLog.debug(TAG, "lockMeter()="+lockMeter);

        // if configuration contains vehicle tag
        if (dataLength > 1678) {
            // If the data ends before 1685, readField gives "" and the tag becomes empty.
            setVehicleTag(readField(1679, 6));
        }
    }

	/**
	 * @return the data
	 */
	public static String getData() {
		return data;
	}

	/**
	 * @return the recordA
	 */
	public static String getRecordA(int record) {
		// Records are numbered from 1 and are 19 characters long: record 3 starts at 540 + 2*19 =
		// 578. A record past the data end yields a blank string.
		String a = readField(540 + ((record - 1) * RECORD_LENGTH), RECORD_LENGTH);
		if(a.length() != RECORD_LENGTH) {
			a = "               ";
		}
		return a;
	}

	/**
	 * @param serial the serial to set
	 */
	public static void setSerial(String serial) {
		MeterConfig.serial = serial;
	}

	/**
	 * @return the name
	 */
	public static String getName() {
		return name;
	}

	/**
	 * @return the recordB
	 */
	public static String getRecordB(int record) {
		// Same layout as getRecordA, starting at 944: record 1 spans 944-962.
		String b = readField(944 + ((record - 1) * RECORD_LENGTH), RECORD_LENGTH);
		if(b.length() != RECORD_LENGTH) {
			b = "               ";
		}
		return b;
	}

    /**
     * Sets name.
     * @param name Name.
     */
    private static void setName(String name) {
        DebugLog.debug(TAG, "setName() " + name);
        // Name, license, fiscal id and vehicle tag are trimmed, while auxA and auxB keep their
        // padding.
        MeterConfig.name = name.trim();
    }

	/**
	 * @return the license
	 */
	public static String getLicense() {
		return license;
	}

    /**
     * Sets PERMITE_PISON
     * @param permitsDispatch Value of PERMITE_PISON
     */
    public static void setPermitsDispatch(int permitsDispatch) {
        DebugLog.debug(TAG, "setPermitePison() " + permitsDispatch);
        MeterConfig.permitsDispatch = permitsDispatch;
    }

    /**
     * @param license the license to set
     */
    private static void setLicense(String license) {
        DebugLog.debug(TAG, "setLicense() " + license);
        MeterConfig.license = license.trim();
    }

	/**
	 * @return the fiscal identifier
	 */
	public static String getFiscalId() {
		return fiscalId;
	}

    /**
     * Sets PERMITE_ABONADO
     * @param permitsSubscriber Value of PERMITE_ABONADO
     */
    private static void setPermitsSubscriber(int permitsSubscriber) {
        DebugLog.debug(TAG, "setPermiteAbonado() " + permitsSubscriber);
        MeterConfig.permitsSubscriber = permitsSubscriber;
    }

	/**
	 * Sets fiscal identifier.
	 */
	private static void setFiscalId(String imei) {
		DebugLog.debug(TAG, "setFiscalId() " + imei);
		MeterConfig.fiscalId = imei.trim();
	}

    /**
     * Sets MODO_CONEXION
     * @param connectionMode Value of MODO_CONEXION
     */
    private static void setConnectionMode(int connectionMode) {
        DebugLog.debug(TAG, "setModoConexion() " + connectionMode);
        MeterConfig.connectionMode = connectionMode;
    }

	/**
	 * @return the permitsSubscriber
	 */
	public static int getPermitsSubscriber() {
		return permitsSubscriber;
	}

	/**
	 * @param auxA the auxA to set
	 */
	private static void setAuxA(String auxA) {
		MeterConfig.auxA = auxA;
	}

	/**
	 * @return the connectionMode
	 */
	public static int getConnectionMode() {
		return connectionMode;
	}

	/**
	 * @param auxB the auxB to set
	 */
	private static void setAuxB(String auxB) {
		MeterConfig.auxB = auxB;
	}

    /**
     * Sets SEGUNDOS_ACEPTA_DESPACHO.
     * @param secondsAcceptDispatch Value of SEGUNDOS_ACEPTA_DESPACHO.
     */
    private static void setSecondsAcceptDispatch(int secondsAcceptDispatch) {
        DebugLog.debug(TAG, "setSegundosAceptaDespacho() " + secondsAcceptDispatch);
        MeterConfig.secondsAcceptDispatch = secondsAcceptDispatch;
    }

    /**
     * Gets AuxA.
     * @return Value of AuxA.
     */
    public static String getAuxA() {
		return auxA;
	}

	/**
	 * @param version the version to set
	 */
	private static void setVersion(String version) {
		MeterConfig.version = version;
	}

    /**
     * Sets MINUTOS_SIN_COBERTURA_DESUBICAN
     * @param minutesNoCoverage Value of MINUTOS_SIN_COBERTURA_DESUBICAN
     */
    private static void setMinutesNoCoverage(int minutesNoCoverage) {
        DebugLog.debug(TAG, "setMinutosSinCoberturaDesubican() " + minutesNoCoverage);
        MeterConfig.minutesNoCoverage = minutesNoCoverage;
    }

    /**
     * 
     * @return Value de auxB
     */
	public static String getAuxB() {
		return auxB;
	}

    /**
     * Sets ticket optional.
     * @param ticketOptional Value of ticket optional.
     */
    private static void setTicketOptional(int ticketOptional) {
        DebugLog.debug(TAG, "setTicketOptional() " + ticketOptional);
        MeterConfig.ticketOptional = ticketOptional;
    }

	/**
	 * @return the version
	 */
	public static String getVersion() {
		DebugLog.debug(TAG, "getVersion() " + version);
		return version;
	}
	
	

	/**
	 * @return the serial
	 */
	public static String getSerial() {
		return serial;
	}

	/**
	 * @return the lockState
	 */
	public static int getLockState() {
		return lockState;
	}

    /**
     * Gets SEGUNDOS_ACEPTA_DESPACHO.
     * @return Value of SEGUNDOS_ACEPTA_DESPACHO.
     */
    public static int getSecondsAcceptDispatch() {
		return secondsAcceptDispatch;
	}

    /**
     * Gets PERMITE_PISON.
     * @return Value of PERMITE_PISON.
     */
    public static int getPermitsDispatch() {
        return permitsDispatch;
    }

    /**
     * Gets MINUTOS_SIN_COBERTURA_DESUBICA.
     * @return Value of MINUTOS_SIN_COBERTURA_DESUBICA, 3 when it is 1 or 2.
     */
    public static int getMinutesNoCoverage() {
        // A stored 1 or 2 reads as 3. A 0, or any value of 3 and up, is returned unchanged.
        if(minutesNoCoverage == 1 || minutesNoCoverage == 2) {
            return 3;
        } else {
            return minutesNoCoverage;
        }
    }

    /**
     * Gets ticket optional.
     * @return Value of ticket optional.
     */
    public static int getTicketOptional() {
		return ticketOptional;
	}

    /**
     * Tells if meter is locked.
     * @return true if is locked.
     */
    public static boolean isLocked() {
        return locked;
    }

	/**
	 * @return the vehicle tag
	 */
	public static String getVehicleTag() {
		return vehicleTag;
	}

    /**
     * Sets vehicleTag.
     * @param vehicleTag vehicleTag.
     */
    private static void setVehicleTag(String vehicleTag) {
        DebugLog.debug(TAG, "setVehicleTag() " + vehicleTag);
        MeterConfig.vehicleTag = vehicleTag.trim();
    }
    /** Vehicle tag. */
	private static String vehicleTag = "";

    /**
     * @param state true if the meter is locked.
     */
    private static void setLocked(boolean state) {
    	locked = state;
	}
}
