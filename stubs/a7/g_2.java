// Stand-in for Google Fit: Subscription (obfuscated a7.g_2), a data type the recording client
// records (P0 = getDataType).
package a7;

import com.google.android.gms.fitness.data.DataType;

public class g_2 {

    private final DataType dataType;

    public g_2(DataType dataType) {
        this.dataType = dataType;
    }

    /** getDataType */
    public DataType P0() {
        return dataType;
    }
}
