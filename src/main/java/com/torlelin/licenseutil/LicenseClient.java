/*
 * Registers a user with a remote licensing server over XML-RPC and returns the server's reply.
 * registerUser reads the server URL and credentials from LicenseSettings, falling back to built-in
 * defaults, and builds an authenticated client. It then sends one struct holding the caller's
 * contact details, the configured license type, the product version and machine identifiers. The
 * machine identifiers come from LicenseHelper and are cached in static fields shared by every
 * instance, and the unique_id in the reply is written back to LicenseSettings.
 */
package com.torlelin.licenseutil;

import com.torlelin.imagestudio.LicenseDetails;
import com.torlelin.imagestudio.LicenseHelper;
import com.torlelin.imagestudio.NetworkInterfaceInfo;
import com.torlelin.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class LicenseClient {
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static LicenseClient inst = null;

	private XmlRpcClientConfigImpl xmlrpcConfig;
	private String defaultUsername = "<DEFAULT_USERNAME>";
	private String defaultPassword = "<DEFAULT_PASSWORD>";
	private String defaultUrl = "https://www.licensing.example:443/xmlrpc.php";

	/**
	 * Machine identifiers cached for the life of the class: each getter fills its field on first
	 * use and reuses it afterwards, and a null result is fetched again on the next call.
	 */
	private static ArrayList<Object> interfaces = null;
	private static String osDomain = null;
	private static String diskId = null;
	private static String osUsername = null;

	private final Logger _log = LogFactory.getLogger(getClass());

	public static LicenseClient getInstance() {
		if (inst == null) {
			inst = new LicenseClient();
		}

		return inst;
	}

	/**
	 * Uses the url setting when it is present and parses. A missing, empty or malformed setting
	 * falls back to defaultUrl, and the exception reaches the caller only when the default itself
	 * is malformed.
	 */
	private URL getServerUrl() throws MalformedURLException {
		LicenseSettings settings = LicenseSettings.getInstance();

		// Read URL of licensing server
		URL serverUrl = null;
		String url = settings.getProperty("url");

		if ((url != null) && (!url.isEmpty())) {
			try {
				serverUrl = new URL(url);
			}
			catch (MalformedURLException e) {
				_log.warn("Licensing: given URL " + url + " is malformed. Trying to use default URL " + defaultUrl);
				serverUrl = null;
			}
		}

		if (serverUrl == null) {
			try {
				serverUrl = new URL(defaultUrl);
			} catch (MalformedURLException e) {
				_log.error("Licensing: default URL " + defaultUrl + " is malformed.");
				throw e;
			}
		}

		return serverUrl;
	}

	/**
	 * Returns the username setting, or defaultUsername when the setting is null or empty;
	 * password() follows the same rule with defaultPassword.
	 */
	private String resolveUsername() {
		LicenseSettings settings = LicenseSettings.getInstance();
		String username = settings.getProperty("username");

		if ((username == null) || (username.isEmpty())) {
			username = defaultUsername;
		}

		return username;
	}

	private String password() {
		LicenseSettings settings = LicenseSettings.getInstance();
		String password = settings.getProperty("password");

		if ((password == null) || (password.isEmpty())) {
			password = defaultPassword;
		}

		return password;
	}

	/**
	 * Any failure, including the checked MalformedURLException and XmlRpcException, leaves through
	 * the outer catch and sneakyThrow, so callers get it unchanged without a throws clause. On
	 * success the reply map is returned after its unique_id is saved to the settings, and the
	 * unchecked cast assumes the server replies with a struct.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> registerUser(String fullName, String email, String phone) {
		try {
			LicenseSettings settings = LicenseSettings.getInstance();
			HashMap<String, Object> result = null;

			HashMap<String, Object> params = new HashMap<String, Object>();

			XmlRpcClient client = null;

			URL serverUrl = null;

			try {
				serverUrl = getServerUrl();
			} catch (MalformedURLException e) {
				_log.error("Licensing: cannot monitor license.");
				throw e;
			}

	        // The same credentials go both into HTTP basic authentication and into the request
	        // struct below.
	        client = createClient(resolveUsername(), password(), serverUrl);

			params.put("username", resolveUsername());
			params.put("password", password());
			params.put("name", fullName);
			params.put("email", email);
			params.put("phone", phone);
			params.put("license_type", settings.getProperty("licenseType"));
			// A list of maps with mac and ip entries, one per network interface.
			params.put("interfaces", getNetworkInterfaces());
			params.put("domain", getDomain());
			params.put("osusername", getUsername());
			params.put("diskid", getDiskId());
			params.put("version", ProductInfo.getInstance().getVersion());

	        try {
	            // The whole params map is sent as one struct argument, and a server-side fault
	            // surfaces as XmlRpcException.
	            Object response = client.execute("experitest.getUserId", new Object[] { params });
	            result = (HashMap<String, Object>) response;
	        } catch (XmlRpcException e) {
	        	throw e;
	        }

	        if (result != null) {
		        try {
		        	settings.setProperty("unique_id", String.valueOf(result.get("unique_id")));
		        } catch (Exception e) {
		        	_log.error("Licensing: failed saving unique id");
		        	throw e;
		        }
	        }

			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void onEvent(String event) {
	}

    /**
     * Converts each NetworkInterfaceInfo into a two-entry map so it can travel as an XML-RPC
     * struct.
     */
    private ArrayList<Object> getNetworkInterfaces() {
    	if (interfaces == null) {
    		LicenseDetails l = LicenseHelper.getLicenseDetails();
    		interfaces = new ArrayList<Object>();
    		for (NetworkInterfaceInfo nic : l.getNetworkInterfaces()) {
    			Map<String, String> dicNic = new HashMap<String, String>();
    			dicNic.put("mac", nic.getMac());
    			dicNic.put("ip", nic.getIp());

    			interfaces.add(dicNic);
    		}
    	}

    	return interfaces;
    }

    private String getDomain() {
    	if (osDomain == null) {
    		LicenseDetails l = LicenseHelper.getLicenseDetails();
    		osDomain = l.getDomain();
    	}

    	return osDomain;
    }

    private String getUsername() {
    	if (osUsername == null) {
    		LicenseDetails l = LicenseHelper.getLicenseDetails();
    		osUsername = l.getUser();
    	}

    	return osUsername;
    }

    private String getDiskId() {
    	if (diskId == null) {
    		LicenseDetails l = LicenseHelper.getLicenseDetails();
    		diskId = l.getDiskId();
    	}

    	return diskId;
    }

	/**
	 * Enabling extensions and exceptions lets the Apache XML-RPC client use its vendor extensions
	 * and receive server-side exceptions. Each call stores a fresh config in xmlrpcConfig,
	 * replacing the earlier one.
	 */
	private XmlRpcClient createClient(String username, String password, URL url) {
        xmlrpcConfig = new XmlRpcClientConfigImpl();
        xmlrpcConfig.setEnabledForExtensions(true);
        xmlrpcConfig.setEnabledForExceptions(true);
        xmlrpcConfig.setServerURL(url);
        xmlrpcConfig.setBasicUserName(username);
        xmlrpcConfig.setBasicPassword(password);
        XmlRpcClient client = new XmlRpcClient();

        client.setConfig(xmlrpcConfig);

        return client;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so the compiler accepts throwing a
		// checked exception here. The RuntimeException return type only lets callers write throw
		// sneakyThrow(t) so the compiler sees the path end.
		throw (T) thrown;
	}
}
