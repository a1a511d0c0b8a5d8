// Stand-in for Google Fit: SensorRequest (obfuscated b7.c_2) and its Builder (b7.c_2.a_2:
// b = setDataType, d = setSamplingRate, c = setFastestRate, a = build). The device's step sensor
// reports at its own pace, so only the data type is kept.
package b7;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class c_2 {

    private final DataType dataType;

    c_2(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class a_2 {

        private DataType dataType;

        /** build */
        public c_2 a() {
            return new c_2(dataType);
        }

        /** setDataType */
        public a_2 b(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /** setFastestRate */
        public a_2 c(long interval, TimeUnit unit) {
            return this;
        }

        /** setSamplingRate */
        public a_2 d(long interval, TimeUnit unit) {
            return this;
        }
    }
}
