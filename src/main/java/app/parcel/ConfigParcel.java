package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcelio.ParcelWriter;
import app.parcelio.ParcelableBase;

/**
 * 설정 값 교환용 Parcelable 객체
 */
public final class ConfigParcel extends ParcelableBase {
    /**
     * Android 시스템에서 사용하는 Parcelable Creator.
     */
    public static final Parcelable.Creator<ConfigParcel> CREATOR = new ConfigParcelCreator();

    /**
     * 설정 사용 여부
     */
    private final boolean enabled;

    /**
     * 설정 레이블
     */
    private final String label;

    /**
     * 주 설정 값의 코드값
     */
    private final int primaryMode;

    /**
     * 보조 설정 값의 코드값
     */
    private final int secondaryMode;

    /**
     * {@link ConfigParcel} 객체 생성자
     *
     * @param enabled       설정 사용 여부
     * @param label         설정 레이블
     * @param primaryMode   주 설정 값
     * @param secondaryMode 보조 설정 값
     */
    ConfigParcel(boolean enabled, String label, int primaryMode, int secondaryMode) {
        // The stored mode fields hold the resolved code minus one. The getters pass the stored
        // value through resolve again instead of adding one back.
        this.enabled = enabled;
        this.label = label;
        this.primaryMode = PrimaryModeCodec.resolve(primaryMode) - 1;
        this.secondaryMode = SecondaryModeCodec.resolve(secondaryMode) - 1;
    }

    /**
     * 설정 표시용 레이블을 반환한다.
     *
     * @return 설정 표시용 레이블
     */
    public final String getLabel() {
        return label;
    }

    /**
     * 설정이 사용 가능 여부를 검사한다.
     * <p>
     * 설정 값이 사용 가능하무면 {@code true}를 반환한다.
     *
     * @return 설정 사용 가능 여부
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 설정의 보조 값을 반환한다.
     *
     * @return 설정의 보조 값
     */
    public final int getSecondaryMode() {
        return SecondaryModeCodec.resolve(secondaryMode);
    }

    /**
     * 설정의 주 값을 반환한다.
     *
     * @return 설정의 주 값
     */
    public final int getPrimaryMode() {
        return PrimaryModeCodec.resolve(primaryMode);
    }

    /**
     * 현재 객체를 시스템 Parcel로 내보낸다.
     * <p>
     * 현재 객체를 시스템 Parcel로 내보낸다.
     *
     * @param parcel 데이터를 내보낼 Parcel
     * @param flags  추가 플래그 값
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 1 to 4 must match the cases in ConfigParcelCreator, and endWrite needs the
        // index returned by beginWrite. The mode fields are written as stored, not as the getters
        // return them.
        int index = ParcelWriter.beginWrite(parcel);
        ParcelWriter.writeBoolean(parcel, 1, enabled);
        ParcelWriter.writeString(parcel, 2, label, false);
        ParcelWriter.writeInt(parcel, 3, primaryMode);
        ParcelWriter.writeInt(parcel, 4, secondaryMode);
        ParcelWriter.endWrite(parcel, index);
    }
}
