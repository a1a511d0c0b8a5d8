package app.parcelio;

import android.os.Parcel;

/**
 * Writes an object as a length-prefixed run of fields. Each field is a header int (its id), the
 * payload size in bytes, then the payload, so a reader can skip fields it does not know.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes room for the object's length; returns the index endWrite needs. */
    public static int beginWrite(Parcel parcel) {
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Fills in the object's length written since beginWrite. */
    public static void endWrite(Parcel parcel, int index) {
        patchSize(parcel, index);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value ? 1 : 0);
        patchSize(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        patchSize(parcel, start);
    }

    /** A null value is written as an empty field when writeNull is set, and left out otherwise. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                patchSize(parcel, beginField(parcel, id));
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        patchSize(parcel, start);
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the byte count from start to the current position into the int just before start. */
    private static void patchSize(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
