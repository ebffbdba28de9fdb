package com.torlelin.device.instrumentation.android;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import net.dongliu.apk.parser.ApkFile;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads APKs and names the packages that go with an instrumented app.
 */
public class InstrumentationUtils {

	private InstrumentationUtils() {
	}

	/** The activity, when asked for, is the first one with a MAIN action and LAUNCHER category. */
	public static ApkInfo readApkInfo(File apk, boolean withActivity) throws IOException {
		ApkInfo info = new ApkInfo();
		try (ApkFile apkFile = new ApkFile(apk)) {
			info.packageName = apkFile.getApkMeta().getPackageName();
			if (withActivity) {
				info.activityName = findLauncherActivity(apkFile.getManifestXml(), info.packageName);
			}
		}
		return info;
	}

	private static String findLauncherActivity(String manifest, String packageName) throws IOException {
		NodeList activities;
		try {
			activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(manifest))).getElementsByTagName("activity");
		} catch (Exception e) {
			throw new IOException("Unreadable manifest", e);
		}
		for (int i = 0; i < activities.getLength(); i++) {
			Element activity = (Element) activities.item(i);
			String filters = "";
			NodeList entries = activity.getElementsByTagName("*");
			for (int j = 0; j < entries.getLength(); j++) {
				filters += ((Element) entries.item(j)).getAttribute("android:name") + " ";
			}
			if (filters.contains("android.intent.action.MAIN ") && filters.contains("android.intent.category.LAUNCHER ")) {
				String name = activity.getAttribute("android:name");
				return name.startsWith(".") ? packageName + name : name.contains(".") ? name : packageName + "." + name;
			}
		}
		return null;
	}

	/** The package of the test (instrumentation) APK that goes with an app. */
	public static String getTestPackage(String appPackage) {
		return appPackage + ".test";
	}
}
