// Stand-in for Google Fit: DataReadRequest (obfuscated b7.a_2) and its Builder (b7.a_2.a_3:
// a = aggregate, b = bucketByTime, d = setTimeRange, c = build).
package b7;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class a_2 {

    private final List<DataType> dataTypes;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;

    a_2(List<DataType> dataTypes, long startMillis, long endMillis, long bucketMillis) {
        this.dataTypes = Collections.unmodifiableList(dataTypes);
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.bucketMillis = bucketMillis;
    }

    public List<DataType> getAggregatedDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static class a_3 {

        private final List<DataType> dataTypes = new ArrayList<>();
        private long startMillis;
        private long endMillis;
        private long bucketMillis;

        /** aggregate */
        public a_3 a(DataType dataType) {
            if (!dataTypes.contains(dataType)) dataTypes.add(dataType);
            return this;
        }

        /** bucketByTime */
        public a_3 b(int duration, TimeUnit unit) {
            this.bucketMillis = unit.toMillis(duration);
            return this;
        }

        /** setTimeRange */
        public a_3 d(long start, long end, TimeUnit unit) {
            this.startMillis = unit.toMillis(start);
            this.endMillis = unit.toMillis(end);
            return this;
        }

        /** build */
        public a_2 c() {
            return new a_2(new ArrayList<>(dataTypes), startMillis, endMillis, bucketMillis);
        }
    }
}
