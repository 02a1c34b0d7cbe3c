// Stand-in for the Baidu location SDK's BDLocation (not served by the registry): one fix of the device, with the
// city it lies in (null when there is no fix or the city is unknown).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    /**
     * Package-private here; Baidu's BDLocation has a public no-argument constructor.
     */
    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
