// Stand-in for Google Play services location: LocationSettingsRequest (obfuscated s7.c_2) and its
// Builder (s7.c_2.a_2: a = addLocationRequest, b = build).
package s7;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {

    private final List<LocationRequest> requests;

    c_2(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public List<LocationRequest> getLocationRequests() {
        return requests;
    }

    public static class a_2 {

        private final List<LocationRequest> requests = new ArrayList<>();

        /** addLocationRequest */
        public a_2 a(LocationRequest request) {
            requests.add(request);
            return this;
        }

        /** build */
        public c_2 b() {
            return new c_2(Collections.unmodifiableList(new ArrayList<>(requests)));
        }
    }
}
