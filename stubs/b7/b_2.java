// Stand-in for Google Fit: OnDataPointListener (obfuscated b7.b_2), called with each live data
// point of the sensors client.
package b7;

import com.google.android.gms.fitness.data.DataPoint;

public interface b_2 {
    void a(DataPoint dataPoint);
}
