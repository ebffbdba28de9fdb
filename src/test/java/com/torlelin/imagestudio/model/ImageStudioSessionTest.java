/*
 * Checks that ImageStudioSession.initialize reads the settings file named by a system property and
 * exposes its values through both the session and StudioContext's settings. Keys the file leaves
 * out, or a missing file, fall back to defaults.
 */
package com.torlelin.imagestudio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageStudioSessionTest {

    @TempDir
    Path dir;

    /**
     * Clears the property and initializes again, so each test starts from the defaults.
     */
    @AfterEach
    void startWithoutFile() {
        System.clearProperty(ImageStudioSession.SETTINGS_FILE_PROPERTY);
        ImageStudioSession.initialize("test");
    }

    @Test
    void readsTheFileNamedBySystemPropertyAndDefaultsWhatItLeavesOut() throws IOException {
        Path file = Files.writeString(dir.resolve("settings.properties"),
                "INSTRUMENTATION_SECURITYMODE=true\nJS_NAP_TIME = 20\n");
        System.setProperty(ImageStudioSession.SETTINGS_FILE_PROPERTY, file.toString());
        ImageStudioSession.initialize("test");

        assertTrue(ImageStudioSession.getInstance().getBoolean(SettingKey.INSTRUMENTATION_SECURITYMODE));
        assertEquals(20, StudioContext.getInstance().getSettings().getInt(SettingKey.JS_NAP_TIME));
        assertFalse(ImageStudioSession.getInstance().getBoolean(SettingKey.INSTRUMENTATION_NEW_VERSION));
    }

    @Test
    void withoutFileGivesTheDefaults() {
        assertFalse(ImageStudioSession.getInstance().getBoolean(SettingKey.INSTRUMENTATION_SECURITYMODE));
        assertEquals(500, StudioContext.getInstance().getSettings().getInt(SettingKey.JS_NAP_TIME));
    }
}
