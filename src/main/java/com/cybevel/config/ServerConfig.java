/*
 * Accessors over one configuration result; ConfigLoader reads getCredentials and
 * getBluetoothDevice from whatever requestConfig returns.
 */
package com.cybevel.config;

public interface ServerConfig
{
    ConfigData getDriver();
    
    ParameterMap getVehicle();
    
    ZonesConfig getTariff();
    
    SessionInfo getBluetoothDevice();
    
    KeyValue getCredentials();
    
    String getServerUrl();
    
    TaxiSettings getSettings();
    
    StatusFlags getStatus();
    
    PayloadHolder getFare();
}
