/*
 * Connection filter holding one serial port name, set in the constructor and only read afterwards.
 */
package io.mpos.shared.accessories;

/**
 * Contains a port name as filter.
 * 
 */
public class SerialPortAccessoryOptionsFilters extends AccessoryOptionsFilters {

    private String mPortName;

    public SerialPortAccessoryOptionsFilters(String portName) {
        mPortName = portName;
    }

    public String getPortName() {
        return mPortName;
    }

}
