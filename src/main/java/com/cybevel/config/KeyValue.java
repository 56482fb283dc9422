/*
 * Mutable pair of name and value strings, both starting empty; ConfigLoader checks its name
 * against "0" and hands it to a SessionInfo as handler.
 */
package com.cybevel.config;

public class KeyValue
{
    private String name;
    private String value;
    
    public KeyValue() {
        this.name = "";
        this.value = "";
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
}
