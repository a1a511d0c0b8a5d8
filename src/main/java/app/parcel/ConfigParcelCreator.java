/*
 * Rebuilds a ConfigParcel from a parcel region by reading fields by id until the region's end.
 * Fields that are absent keep the defaults false, null and 0. Ids 1 to 4 match the fields
 * ConfigParcel.writeToParcel writes.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcelio.ParcelReader;

/**
 * ConfigParcel 인스턴스 생성을 담당하는 Creator.
 */
public final class ConfigParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int index = ParcelReader.beginRead(parcel);
        boolean showMark = false;
        String label = null;
        int primaryMode = 0;
        int secondaryMode = 0;
        // beginRead returns the end position of the region, so the loop stops there; the default
        // branch skips other ids, so extra fields do not break reading.
        while (parcel.dataPosition() < index) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    showMark = ParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    label = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    primaryMode = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    secondaryMode = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.endRead(parcel, index);
        // The raw mode codes go to the ConfigParcel constructor, which converts them.
        return new ConfigParcel(showMark, label, primaryMode, secondaryMode);
    }

    /**
     * 지정한 크기의 {@link ConfigParcel} 배열을 생성한다.
     *
     * @param size 생성할 배열의 크기
     * @return 생성된 {@link ConfigParcel} 배열
     */
    @Override
    public final Object[] newArray(int size) {
        return new ConfigParcel[size];
    }
}
