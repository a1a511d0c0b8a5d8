package app.parcelio;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads what ParcelWriter wrote. readFieldHeader returns the field's header; each read method
 * takes that header and reads the field's size and payload.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** Reads the object's length; returns the position where the object ends. */
    public static int beginRead(Parcel parcel) {
        int length = parcel.readInt();
        return parcel.dataPosition() + length;
    }

    /** Moves to the end of the object, past any field left unread. */
    public static void endRead(Parcel parcel, int end) {
        parcel.setDataPosition(end);
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header;
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt() != 0;
    }

    public static int readInt(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    /** An empty field gives null. */
    public static String readString(Parcel parcel, int header) {
        int size = parcel.readInt();
        return size == 0 ? null : parcel.readString();
    }

    /** An empty field gives null. */
    public static IBinder readBinder(Parcel parcel, int header) {
        int size = parcel.readInt();
        return size == 0 ? null : parcel.readStrongBinder();
    }

    public static void skipField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }
}
