// Stand-in for Google Fit: DataReadResponse (obfuscated c7.a_2), the buckets of a history read
// (c = getBuckets).
package c7;

import com.google.android.gms.fitness.data.Bucket;

import java.util.Collections;
import java.util.List;

public class a_2 {

    private final List<Bucket> buckets;

    public a_2(List<Bucket> buckets) {
        this.buckets = Collections.unmodifiableList(buckets);
    }

    /** getBuckets */
    public List<Bucket> c() {
        return buckets;
    }
}
