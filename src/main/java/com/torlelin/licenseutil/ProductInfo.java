package com.torlelin.licenseutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The product's details from the build: Maven writes the project's version into the resource
 * {@code product.properties} beside this class.
 */
public class ProductInfo {
	private static ProductInfo inst = null;

	private final Properties properties = new Properties();

	private ProductInfo() {
		try (InputStream in = ProductInfo.class.getResourceAsStream("product.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the product details", e);
		}
	}

	public static synchronized ProductInfo getInstance() {
		if (inst == null) {
			inst = new ProductInfo();
		}

		return inst;
	}

	public String getVersion() {
		return properties.getProperty("version");
	}
}
