/*
 * Five special permission kinds as enum constants, with an empty constructor.
 */
package app.core.util;

public enum SpecialPermission {
    OVERLAY,
    RESIZABLE,
    FREEFORM,
    BATTERY_OPT,
    WRITE_SETTINGS;

    SpecialPermission() {

    }
}
