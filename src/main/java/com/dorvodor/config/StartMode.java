/*
 * Choices for when the cooldown begins, read from ModConfig.startMode.
 */
package com.dorvodor.config;

public enum StartMode {

    SERVER_START,

    FIRST_ATTEMPT,

    FIXED_TIMESTAMP
}
