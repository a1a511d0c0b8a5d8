/*
 * Round-trips two parcelable types through android.os.Parcel: ConfigParcel through its own
 * writeToParcel, and BinderInfo through fields written with ParcelWriter and read by
 * BinderInfoParcelCreator.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.parcelio.ParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    @Test
    public void configParcelRoundTrips() {
        ConfigParcel original = new ConfigParcel(true, "night", 2, 0);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // A trailing 99 follows the object; reading it back after createFromParcel proves the
        // creator consumed exactly what writeToParcel wrote.
        parcel.writeInt(99);
        parcel.setDataPosition(0);

        ConfigParcel copy = ConfigParcel.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isEnabled());
        assertEquals("night", copy.getLabel());
        assertEquals(original.getPrimaryMode(), copy.getPrimaryMode());
        // Built with 2, the primary mode reads as 3 from both original and copy, so the round trip
        // is checked against the getter's value.
        assertEquals(3, copy.getPrimaryMode());
        assertEquals(original.getSecondaryMode(), copy.getSecondaryMode());
        assertEquals(99, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void binderInfoCreatorReadsKnownFieldsAndSkipsOthers() {
        Parcel parcel = Parcel.obtain();
        int index = ParcelWriter.beginWrite(parcel);
        ParcelWriter.writeString(parcel, 1, "com.example.app", false);
        // Field 7 matches none of the asserted fields, yet field 4 after it must still be read, so
        // the creator has to step over 7.
        ParcelWriter.writeInt(parcel, 7, 12345);
        ParcelWriter.writeBoolean(parcel, 4, true);
        ParcelWriter.endWrite(parcel, index);
        parcel.setDataPosition(0);

        BinderInfo info = (BinderInfo) new BinderInfoParcelCreator().createFromParcel(parcel);
        assertEquals("com.example.app", info.packageName);
        assertNull(info.rootBinder);
        assertFalse(info.packageFlipped);
        assertTrue(info.packageRemoved);
        parcel.recycle();
    }
}
