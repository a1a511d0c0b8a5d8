package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcelio.ParcelReader;

/**
 * 바인더 정보 {@link BinderInfo} 객체를 생성하는 생성기
 */
public final class BinderInfoParcelCreator implements Parcelable.Creator {

    /**
     * 주어진 Parcel을 {@link BinderInfo} 객체로 변환한다.
     * <p>
     * 주어진 Parcel을 {@link BinderInfo} 객체로 변환한다.
     *
     * @param parcel 변환할 대상 Parcel 객체
     * @return 변환된 바인더 정보 객체
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read up to the end position returned by beginRead, and unknown ids are
        // skipped. A missing field stays null or false.
        int lastPosition = ParcelReader.beginRead(parcel);
        boolean packageFlipped = false;
        String packageName = null;
        IBinder rootBinder = null;
        boolean packageRemoved = false;
        while (parcel.dataPosition() < lastPosition) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    packageName = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    rootBinder = ParcelReader.readBinder(parcel, header);
                    break;
                case 3:
                    packageFlipped = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    packageRemoved = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.endRead(parcel, lastPosition);
        // The arguments follow field ids 1 to 4 in order: name, binder, flipped, removed. A writer
        // must use the same ids for the values to land in the right place.
        return new BinderInfo(packageName, rootBinder, packageFlipped, packageRemoved);
    }

    /**
     * 바인더 정보 객체 배열을 생성하여 반환한다.
     *
     * @param size 생성할 배열의 크기
     * @return 생성된 바인더 정보 객체 배열
     */
    @Override
    public final Object[] newArray(int size) {
        return new BinderInfo[size];
    }
}
