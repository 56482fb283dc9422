/*
 * Holds three color strings, primary, secondary and text, set through the constructor and publicly
 * mutable afterwards.
 */
package com.lordevia.ezcorelib.api;

public class EZColors {

    public String primaryColor;
    public String secondaryColor;
    public String textColor;


    public EZColors(String primaryColor, String secondaryColor, String textColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.textColor = textColor;
    }
}
