package com.torlelin.imagestudio.model;

/**
 * The settings, each with its default value; a settings file names them as they are named here.
 */
public enum SettingKey {
    INSTRUMENTATION_SECURITYMODE("false"),
    INSTRUMENTATION_NEW_VERSION("false"),
    /** Milliseconds a script runs at least on Android below 5.0; 0 turns the padding off. */
    JS_NAP_TIME("500");

    private final String defaultValue;

    SettingKey(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
