// Stand-in for Google Fit: SensorRequest and its Builder. The device's step sensor reports at its
// own pace, so only the data type is kept.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SensorRequest {

    private final DataType dataType;

    SensorRequest(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {

        private DataType dataType;

        public SensorRequest build() {
            return new SensorRequest(dataType);
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setFastestRate(long interval, TimeUnit unit) {
            return this;
        }

        public Builder setSamplingRate(long interval, TimeUnit unit) {
            return this;
        }
    }
}
