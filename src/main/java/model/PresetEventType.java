package model;

/**
 * The preset events whose properties the caller may extend: install, start and end.
 */
public enum PresetEventType {
    APP_INSTALL,
    APP_START,
    APP_END
}
