// Stand-in for Google Fit: OnDataPointListener, called with each live data point of the sensors
// client.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}
