package com.td.taxi;

/**
 * Names of BravoService's meter states, for the log.
 */
public class StateNames {
    private static final String[] NAMES = {"", "OFF", "FREE", "DISPATCHED", "HIRED", "PAYING", "FREE_MANUAL",
            "HIRED_MANUAL", "PAYING_MANUAL", "DISPATCHED_MANUAL", "PAYING_DISPATCH"};

    private StateNames() {
    }

    /**
     * The number itself for a state without a name.
     */
    public static String getName(int state) {
        return state > 0 && state < NAMES.length ? NAMES[state] : String.valueOf(state);
    }
}
