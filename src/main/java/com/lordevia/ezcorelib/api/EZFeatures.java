/*
 * Enumerates optional features; SHOW_SUMMARY is the only constant, suited to EnumSet.
 */
package com.lordevia.ezcorelib.api;

public enum EZFeatures {
    SHOW_SUMMARY,
}
