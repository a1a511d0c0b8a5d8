package app.parcel;

import android.os.IBinder;

/**
 * A package's root binder and whether the package was flipped or removed.
 */
public final class BinderInfo {
    public final String packageName;
    public final IBinder rootBinder;
    public final boolean packageFlipped;
    public final boolean packageRemoved;

    BinderInfo(String packageName, IBinder rootBinder, boolean packageFlipped, boolean packageRemoved) {
        this.packageName = packageName;
        this.rootBinder = rootBinder;
        this.packageFlipped = packageFlipped;
        this.packageRemoved = packageRemoved;
    }
}
