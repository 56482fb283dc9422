package com.cybevel.common;

/**
 * Type of TDActivity.sharedState, which the app declares and never uses; nothing of it is called.
 */
public class SharedState {
}
