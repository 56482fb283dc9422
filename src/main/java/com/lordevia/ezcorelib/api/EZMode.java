/*
 * Two run modes, each mapped to and from a fixed uppercase name.
 */
package com.lordevia.ezcorelib.api;

public enum EZMode {
    LIVE,
    TEST;

    public static final String LIVE_NAME = "LIVE";
    public static final String TEST_NAME = "TEST";

    /**
     * An instance method that ignores this; matching is exact and case-sensitive, so "live" throws
     * IllegalArgumentException, and a null mode throws NullPointerException from the string
     * switch.
     */
    EZMode getValue(String mode){
        EZMode result;
        switch(mode){
            case EZMode.LIVE_NAME:
                result = EZMode.LIVE;
                break;
            case EZMode.TEST_NAME:
                result = EZMode.TEST;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return result;
    }

    @Override
    public String toString(){
        String result;
        switch(this){
            case LIVE:
                result = EZMode.LIVE_NAME;
                break;
            case TEST:
                result = EZMode.TEST_NAME;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return result;
    }
}
