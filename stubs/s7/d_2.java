// Stand-in for Google Play services location: LocationSettingsResponse (obfuscated s7.d_2), the
// provider states the settings check saw.
package s7;

public class d_2 {

    private final boolean gpsUsable;
    private final boolean networkUsable;

    public d_2(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }

    @Override
    public String toString() {
        return "LocationSettingsResponse{gps=" + gpsUsable + ", network=" + networkUsable + "}";
    }
}
