package com.torlelin.device;

import com.torlelin.utils.GeoPoint;

/**
 * Sets and clears a device's mock location.
 */
public interface LocationMocker {
    void setLocation(GeoPoint location);

    void clearLocation();
}
