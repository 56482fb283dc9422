package io.mpos.shared.accessories;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Container holding specific information on how to connect to an accessory over Bluetooth.
 * 
 */
public class BluetoothAccessoryOptionsFilters extends AccessoryOptionsFilters {

    public static final UUID IAP_BLUETOOTH_UUID = UUID.fromString("00000000-deca-fade-deca-deafdecacaff");

    private String mRequiredNamePrefix;
    private String mRequiredAddressPrefix;
    /**
     * -1 means no device class is required, as getRequiredDeviceClass documents.
     */
    private int mRequiredDeviceClass = -1;
    
    /**
     * Preferred lists start empty and only grow; duplicates are kept.
     */
    private List<String> mPreferredNamePrefixes = new ArrayList<String>();
    private List<String> mPreferredAddressPrefixes = new ArrayList<String>();

    /**
     * Left at -1 until setPreferredExcludedServices is called. Which bits count as excluded is up
     * to whoever reads the mask.
     */
    private int mPreferredExcludedServices = -1;
    
    /**
     * Appends without checking for null or an existing entry.
     */
    public void addPreferredAddressPrefix(String addressPrefix) {
        mPreferredAddressPrefixes.add(addressPrefix);
    }

    public void addPreferredNamePrefix(String namePrefix) {
        mPreferredNamePrefixes.add(namePrefix);
    }

    /**
     * Get a list of Bluetooth address prefixes which are preferred to connect.
     * @return List of Bluetooth address prefixes.
     */
    public List<String> getPreferredAddressPrefixes() {
        // Returns the live list, so changes by the caller change these filters.
        return mPreferredAddressPrefixes;
    }

    /**
     * Get a bitmask of Bluetooth service classes which are to be excluded when
     * finding a list of preferred devices to connect
     */
    public int getPreferredExcludedServices() {
        return mPreferredExcludedServices;
    }
    
    /**
     * Get a list of Bluetooth name prefixes which are preferred to connect.
     *  
     * @return List of Bluetooth name prefixes.
     */
    public List<String> getPreferredNamePrefixes() {
        // Returns the live list, so changes by the caller change these filters.
        return mPreferredNamePrefixes;
    }

    /**
     * Get the Bluetooth address prefix to match when finding available Bluetooth devices.
     * @return Required Bluetooth address prefix or null if not set.
     */
    public String getRequiredAddressPrefix() {
        return mRequiredAddressPrefix;
    }

    /**
     * Get the Bluetooth device class to match when finding available Bluetooth devices.
     * @return Required Bluetooth device class or -1 if not set.
     */
    public int getRequiredDeviceClass() {
        return mRequiredDeviceClass;
    }

    /**
     * Get the Bluetooth name prefix to match when finding available Bluetooth devices.
     * @return Required Bluetooth name prefix or null if not set.
     */
    public String getRequiredNamePrefix() {
        return mRequiredNamePrefix;
    }
    
    public void setPreferredExcludedServices(int preferredExcludedServices) {
        mPreferredExcludedServices = preferredExcludedServices;
    }

    /**
     * Set the Bluetooth address prefix to match when finding available Bluetooth devices.
     * @param requiredAddressPrefix Address prefix as String.
     */
    public void setRequiredAddressPrefix(String requiredAddressPrefix) {
        mRequiredAddressPrefix = requiredAddressPrefix;
    }

    /**
     * Set the Bluetooth device class to match when finding available Bluetooth devices.
     * @param requiredDeviceClass Bluetooth device class as defined in BluetoothClass
     */
    public void setRequiredDeviceClass(int requiredDeviceClass) {
        mRequiredDeviceClass = requiredDeviceClass;
    }

    /**
     * Set the Bluetooth name prefix to match when finding available Bluetooth devices.
     * @param requiredNamePrefix Name prefix as String.
     */
    public void setRequiredNamePrefix(String requiredNamePrefix) {
        mRequiredNamePrefix = requiredNamePrefix;
    }

}
