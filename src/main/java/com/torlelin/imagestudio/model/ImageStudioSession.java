package com.torlelin.imagestudio.model;

import com.torlelin.logging.LogFactory;
import org.apache.log4j.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The session's settings store: the properties file named by the system property
 * {@value #SETTINGS_FILE_PROPERTY}, with the defaults of {@link SettingKey} for what it leaves out.
 */
public final class ImageStudioSession {

    public static final String SETTINGS_FILE_PROPERTY = "imagestudio.settings";

    private static final Logger _log = LogFactory.getLogger(ImageStudioSession.class);

    private static ImageStudioSession instance;

    private final Properties settings = new Properties();

    private ImageStudioSession(String product) {
        String file = System.getProperty(SETTINGS_FILE_PROPERTY);
        if (file == null) {
            _log.info(product + ": no " + SETTINGS_FILE_PROPERTY + " set, default settings used");
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the settings file " + file, e);
        }
        _log.info(product + ": settings read from " + file);
    }

    /**
     * Starts the session of the given product, reading its settings anew.
     */
    public static synchronized void initialize(String product) {
        instance = new ImageStudioSession(product);
    }

    /**
     * The current session; the first call without {@link #initialize} starts one.
     */
    public static synchronized ImageStudioSession getInstance() {
        if (instance == null) {
            initialize("imagestudio");
        }
        return instance;
    }

    public boolean getBoolean(SettingKey key) {
        return Boolean.parseBoolean(get(key));
    }

    public int getInt(SettingKey key) {
        return Integer.parseInt(get(key));
    }

    private String get(SettingKey key) {
        return settings.getProperty(key.name(), key.getDefaultValue()).trim();
    }
}
