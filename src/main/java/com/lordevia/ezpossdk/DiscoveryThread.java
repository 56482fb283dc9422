package com.lordevia.ezpossdk;

/**
 * Appearance settings of the payment screens that MposUiConfiguration hands out; nothing reads
 * any yet.
 */
final class DiscoveryThread {
}
