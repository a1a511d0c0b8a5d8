/*
 * Static converters that turn device, app, event and user state into the request model objects
 * used by the network layer. buildRequestPayload gathers device, screen, connection and optional
 * location data, together with identifiers passed in by the caller, into one RequestPayload. Most
 * other methods copy getter values one-for-one into their payload type. toSessionPayload reduces
 * the Bridge user state to a SessionPayload, or to null when there is nothing to send. Empty maps
 * and blank user fields become null rather than empty values.
 */
package co.ab180.airbridge.internal.network;

import co.ab180.airbridge.event.Event;
import co.ab180.airbridge.internal.device.DeviceIdProvider;
import co.ab180.airbridge.internal.device.DeviceInfo;
import co.ab180.airbridge.internal.network.model.AppPayload;
import co.ab180.airbridge.internal.network.model.ConnectionPayload;
import co.ab180.airbridge.internal.network.model.DevicePayload;
import co.ab180.airbridge.internal.network.model.EventData;
import co.ab180.airbridge.internal.network.model.LocationPayload;
import co.ab180.airbridge.internal.network.model.NetworkPayload;
import co.ab180.airbridge.internal.network.model.NetworkType;
import co.ab180.airbridge.internal.network.model.RequestPayload;
import co.ab180.airbridge.internal.network.model.ScreenPayload;
import co.ab180.airbridge.internal.network.model.SessionPayload;
import co.ab180.airbridge.internal.network.model.StoragePayload;
import co.ab180.airbridge.internal.state.user.Bridge;
import co.ab180.airbridge.internal.util.Hashing;
import co.ab180.airbridge.internal.util.SdkInfo;

import java.util.Map;

public final class PayloadMapper {

    /**
     * Preconditions: customMetadata must be non-null because isEmpty is called on it, and
     * deviceInfo must return non-null screen info.
     */
    public static final RequestPayload buildRequestPayload(
            DeviceInfo deviceInfo, String appToken, String advertisingId,
            String referrerUrl, Boolean adTrackingEnabled, String pushToken,
            Boolean notificationEnabled, boolean includeLocation, Map<String, String> customMetadata
    ) {
        DeviceInfo.ScreenInfo screenInfo = deviceInfo.getScreenInfo();
        NetworkType networkType = deviceInfo.getNetworkType();

        String deviceModel = deviceInfo.getModel();
        String deviceManufacturer = deviceInfo.getManufacturer();
        String sdkVersion = SdkInfo.INSTANCE.getSdkVersion();
        String osVersion = deviceInfo.getOsVersion();
        String deviceTimezone = deviceInfo.getTimezone();
        String deviceLanguage = deviceInfo.getLanguage();
        String androidId = deviceInfo.getAndroidId();

        // Only orientation 1 maps to portrait; any other value, such as 0 or 2, becomes landscape.
        String orientation = screenInfo.getOrientation() == 1 ? "portrait" : "landscape";
        ScreenPayload screenMetadata = toScreenPayload(deviceInfo.getScreenInfo());

        String carrierName = deviceInfo.getCarrierName();
        String carrierCountry = deviceInfo.getCarrierCountry();
        String carrierCode = deviceInfo.getCarrierCode();
        // A network type other than MOBILE or WIFI, including null, leaves both flags false.
        boolean isMobile = networkType == NetworkType.MOBILE;
        boolean isWifi = networkType == NetworkType.WIFI;
        boolean isRoaming = deviceInfo.isRoaming();
        ConnectionPayload connection = new ConnectionPayload(carrierName, carrierCountry, carrierCode, isMobile, isWifi, isRoaming);
        DeviceInfo.LocationInfo locationInfo;
        LocationPayload locationPayload = null;
        // getLocationInfo is not even called when includeLocation is false; in that case, or when
        // no location is available, locationPayload stays null.
        if (!includeLocation || (locationInfo = deviceInfo.getLocationInfo()) == null) {
            locationInfo = null;
        } else {
            locationPayload = toLocationPayload(locationInfo);
        }

        // An empty map is sent as null, while a map with even one entry passes through unchanged.
        if (customMetadata.isEmpty()) {
            customMetadata = null;
        }

        // Argument order must match the RequestPayload constructor; many neighbouring arguments
        // are Strings, so a swap still compiles. The platform is fixed as Android.
        return new RequestPayload(appToken, advertisingId, referrerUrl, adTrackingEnabled, pushToken, notificationEnabled,
                deviceModel, deviceManufacturer, sdkVersion, osVersion, "Android", deviceTimezone,
                deviceLanguage, androidId, orientation, screenMetadata, connection,
                locationPayload, customMetadata);
    }

    /**
     * Plain field copy; the same pattern holds for the converters below.
     */
    public static final AppPayload toAppPayload(DeviceIdProvider.AppInfo appInfo) {
        return new AppPayload(
                appInfo.getPackageName(),
                appInfo.getVersionName(),
                appInfo.getVersionCode()
        );
    }

    public static final EventData toEventPayload(Event event) {
        return new EventData(
                event.getCategory(),
                event.getAction(),
                event.getLabel(),
                event.getValue(),
                event.getSemanticAttributes(),
                event.getCustomAttributes()
        );
    }

    public static final DevicePayload toDevicePayload(DeviceIdProvider.DeviceDetails deviceDetails) {
        return new DevicePayload(
                deviceDetails.getModel(),
                deviceDetails.getManufacturer(),
                deviceDetails.getBrand(),
                deviceDetails.getLanguage(),
                deviceDetails.getTimezone(),
                deviceDetails.getDeviceName(),
                deviceDetails.getOsBuild()
        );
    }

    public static final NetworkPayload toNetworkPayload(DeviceIdProvider.PlatformInfo platformInfo) {
        return new NetworkPayload(
                platformInfo.getCarrierName(),
                platformInfo.getCarrierCountry(),
                platformInfo.getCarrierCode()
        );
    }

    public static final LocationPayload toLocationPayload(DeviceInfo.LocationInfo location) {
        return new LocationPayload(
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getTimestamp()
        );
    }

    public static final StoragePayload toStoragePayload(DeviceIdProvider.StorageInfo storageDetails) {
        return new StoragePayload(
                storageDetails.getTotalBytes(),
                storageDetails.getFreeBytes(),
                storageDetails.getUsedBytes(),
                storageDetails.getPath()
        );
    }

    public static final ScreenPayload toScreenPayload(DeviceInfo.ScreenInfo screenMetadata) {
        return new ScreenPayload(
                screenMetadata.getWidth(),
                screenMetadata.getHeight(),
                screenMetadata.getDensity()
        );
    }

    /**
     * Returns null only when userId, phone and email are each null or empty and both attribute
     * maps are empty. For example, an empty userId with one string attribute still yields a
     * payload. Both Bridge maps must be non-null.
     */
    public static final SessionPayload toSessionPayload(Bridge eventBridge, boolean hashing) {
        Map<String, String> stringAttributes = eventBridge.getStringAttributes();
        Map<String, Object> objectAttributes = eventBridge.getObjectAttributes();

        // Each later check runs only while the user still looks empty, so the flag ends true only
        // if all three fields are blank.
        boolean isEmptyUser = eventBridge.getUserId() == null || eventBridge.getUserId().length() == 0;
        if (isEmptyUser) {
            isEmptyUser = eventBridge.getPhone() == null || eventBridge.getPhone().length() == 0;
        }
        if (isEmptyUser) {
            isEmptyUser = eventBridge.getEmail() == null || eventBridge.getEmail().length() == 0;
        }
        if (isEmptyUser && stringAttributes.isEmpty() && objectAttributes.isEmpty()) {
            return null;
        }

        // userId is never hashed and can stay an empty string, whereas an empty phone or email
        // becomes null.
        String userId = eventBridge.getUserId();

        String phone;
        if (eventBridge.getPhone() != null && eventBridge.getPhone().length() != 0) {
            // Only a non-empty phone is hashed; with hashing on, an empty phone yields null rather
            // than a hash of an empty string.
            phone = (hashing && eventBridge.getPhone() != null)
                    ? Hashing.hash(eventBridge.getPhone())
                    : eventBridge.getPhone();
        } else {
            phone = null;
        }

        String email;
        if (eventBridge.getEmail() != null && eventBridge.getEmail().length() != 0) {
            // Same rule for email as for phone.
            email = (hashing && eventBridge.getEmail() != null)
                    ? Hashing.hash(eventBridge.getEmail())
                    : eventBridge.getEmail();
        } else {
            email = null;
        }

        // Nulling happens on the local reference only; the Bridge's own maps are not changed.
        if (stringAttributes.isEmpty()) {
            stringAttributes = null;
        }

        if (objectAttributes.isEmpty()) {
            objectAttributes = null;
        }

        // The hashing flag is passed along with the values it was applied to.
        return new SessionPayload(userId, phone, email, stringAttributes, objectAttributes, hashing);
    }
}
