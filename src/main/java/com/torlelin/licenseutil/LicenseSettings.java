package com.torlelin.licenseutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The licence settings: the properties file named by the system property
 * {@value #SETTINGS_FILE_PROPERTY} (default {@value #DEFAULT_FILE} in the working folder), read
 * on each call, so a change to the file holds at once.
 */
public class LicenseSettings {
	public static final String SETTINGS_FILE_PROPERTY = "license.settings";
	public static final String DEFAULT_FILE = "license.properties";

	private static LicenseSettings inst = null;

	public static synchronized LicenseSettings getInstance() {
		if (inst == null) {
			inst = new LicenseSettings();
		}

		return inst;
	}

	public synchronized String getProperty(String key) {
		return load().getProperty(key);
	}

	/**
	 * Sets the value and writes the whole file back.
	 */
	public synchronized void setProperty(String key, String value) {
		Properties properties = load();
		properties.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(file())) {
			properties.store(out, "Licence settings");
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot write the licence settings " + file(), e);
		}
	}

	private Properties load() {
		Properties properties = new Properties();
		File file = file();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read the licence settings " + file, e);
			}
		}
		return properties;
	}

	private File file() {
		return new File(System.getProperty(SETTINGS_FILE_PROPERTY, DEFAULT_FILE));
	}
}
