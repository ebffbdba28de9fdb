/*
 * Sets and clears a mock GPS position by starting the helper service through adb "am startservice"
 * with string extras. Before each command, ensureMockProviderInstalled installs the helper APK
 * once per instance, using the setupDone flag. It then makes sure mock locations are allowed,
 * through the secure setting on SDK below 6.0 or appops above it. The static setLocationService
 * turns location providers on or off through the secure location_providers_allowed setting.
 */
package com.torlelin.device.android;

import com.torlelin.device.LocationMocker;
import com.torlelin.image.agent.InternalException;
import com.torlelin.utils.GeoPoint;
import com.torlelin.utils.ThreadUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class MockLocationManager implements LocationMocker{
    private final AdbShell shell;
    private final double sdkVersion;
    /**
     * Set only after the helper APK install returns, so a failed install is tried again on the
     * next call.
     */
    private AtomicBoolean setupDone = new AtomicBoolean(false);
    public static Logger _log = Logger.getLogger(MockLocationManager.class);
    
    public MockLocationManager(AdbShell shell, double sdkVersion){
        this.shell = shell;
        this.sdkVersion = sdkVersion;
    }
    @Override
    public void setLocation(GeoPoint location) {

        try {
            ensureMockProviderInstalled();
            // A fixed half-second pause after setup, before the service is started.
            ThreadUtils.sleep(500);
            // %f in the root locale gives a dot and six decimals, e.g. 32.1 becomes 32.100000.
            // Commands are split on single spaces, so no argument may contain one.
            String command = String.format(Locale.ROOT,
                    "shell am startservice --user 0 -n com.data.locs/.MockLocationService  "
                    + "--es %s %s --es %s %f --es %s %f",
            "Action", "SetMockLocation",
                    "IntentMockLatitude", location.getLatitude(),
                    "IntentMockLongitude", location.getLongitude()
                    );
            shell.execute(command.split(" "));
        } catch (Exception e) {
            _log.error("Internal exception: ",e);
            throw new InternalException(e, "Failed to send a mock location ",
                    InternalException.INTERNAL_ERROR);
        }            
    }
    
    @Override
    public void clearLocation() {
        try {
            ensureMockProviderInstalled();
            ThreadUtils.sleep(500);
            String command = String.format(
                    "shell am startservice --user 0 -n com.data.locs/.MockLocationService --es %s %s",
                    "Action", "ClearMockLocation"                    
            );
            shell.execute(command.split(" "));
        } catch (Exception e) {
            _log.error("Internal exception: ", e);
            throw new InternalException(e, "Failed to send clear location ",
                    InternalException.INTERNAL_ERROR);
        }         
    }

    /**
     * The permission check runs on every call, not only the first. A null reply to the get command
     * counts as allowed. Otherwise a mismatch triggers one set, then one re-check.
     */
    private void ensureMockProviderInstalled() {
        if(!setupDone.get()) {
            File mockProvider = new File(AndroidDeviceUtils.getApkDir(),
                    "MockLocationsProvider.apk");
            AndroidDeviceUtils.installApk(shell,
                    mockProvider.getAbsolutePath(), true, 30000l);

            setupDone.set(true);
        }
        String setCommand [] = null;
        String getCommand [] = null;
        String expectedResult = null;
        String retryCommandString = null;

        // sdkVersion is compared as a double, so 5.1 takes the settings path and 6.0 takes the
        // appops path.
        if (sdkVersion < 6.0) {
            setCommand = "shell settings put secure mock_location 1".split(" ");
            getCommand = "shell settings get secure mock_location".split(" ");
            expectedResult = "1";
            retryCommandString  = "Failed to set mock location. Please enable the option 'Developer options -> Allow mock locations' at the devices settings";
        } else {
            setCommand = "shell appops set com.data.locs android:mock_location allow".split(" ");
            getCommand = "shell appops get com.data.locs android:mock_location".split(" ");

            expectedResult = "MOCK_LOCATION: allow";
            retryCommandString  = "Failed to set mock location. Please enable the option 'Developer options -> select 'com.data.locs' as mock location app' at the devices settings";
        }

        String mockLocationRes;
        try {
            mockLocationRes = shell.execute(getCommand);
            if (mockLocationRes!=null && !mockLocationRes.contains(expectedResult)) {
                shell.execute(setCommand);
                mockLocationRes = shell.execute(getCommand);
                if (mockLocationRes!=null && !mockLocationRes.contains(expectedResult)) {
                    throw new RuntimeException(retryCommandString);
                }
            }
        }catch (Exception e) {
            // Only the original message is kept, wrapped in a fresh Throwable; the original stack
            // trace is dropped.
            throw new InternalException(new Throwable(e.getMessage()), "Failed to allow mock location", InternalException.DEVICE_INTERACTION);
        }
    }

    /**
     * Enabling a provider below 6.0 writes just that provider when none are set, and "gps,network"
     * otherwise. On 6.0 and above it writes "+name" to add one provider. When the provider is
     * already in the wanted state, only a debug line is logged.
     */
    public static void setLocationService(LocationProvider service, boolean active, double sdkVersion, AdbShell shell) {
        String providers = getLocationProviders(shell);
        // This is a substring test on the raw setting, e.g. "gps,network" counts GPS as active.
        boolean isActive = providers.contains(service.value());
        String [] command = null;

        if (active && !isActive) {
            if (sdkVersion < 6.0) {
                if (providers.isEmpty()) {
                    command = new String [] {"shell", "settings", "put", "secure", "location_providers_allowed", service.value()};
                    shell.execute(command);
                } else {
                    command = new String [] {"shell", "settings", "put", "secure", "location_providers_allowed", "gps,network"};
                }
            } else {
                command = new String [] {"shell", "settings", "put", "secure", "location_providers_allowed", "+" + service.value()};
            }
            shell.execute(command);

        } else if(!active && isActive){
            if(sdkVersion<6.0){
                // Below 6.0 the whole value is rewritten with the provider that should remain.
                // Disabling NETWORK from "gps,network" writes "gps". Disabling GPS with no network
                // entry writes the no-location-services value.
                service = (service.equals(LocationProvider.NETWORK) && providers.contains(LocationProvider.GPS.value()))?
                        LocationProvider.GPS: 
                        ((service.equals(LocationProvider.GPS) && providers.contains(LocationProvider.NETWORK.value()))?
                                LocationProvider.NETWORK:LocationProvider.NO_LOCATION_SERVICES);
                        command = new String [] {"shell", "settings", "put", "secure", "location_providers_allowed", service.value()};
            } else {
                // On 6.0 and above a "-name" value removes just one provider.
                command = new String [] {"shell", "settings", "put", "secure", "location_providers_allowed", "-" + service.value()};
            }
            shell.execute(command);

        } else {
            _log.debug(service.value() + " service is already " + (active?"on":"off"));
        }
    }

    /**
     * Any failure, including a null reply from execute, gives an empty string. For
     * setLocationService, that means no provider is active.
     */
    private static String getLocationProviders(AdbShell shell) {
        String [] command = new String [] {"shell", "settings", "get", "secure", "location_providers_allowed"};
        String providers;
        try{
            providers = shell.execute(command).trim();
        }catch (Exception e) {
            _log.error("Failed to get location services running on the device", e);
            return "";
        }
        return providers;
    }
}
