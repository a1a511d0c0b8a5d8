// Stand-in for the Airbridge SDK's cleanup of data left by older SDK versions. There is none here,
// so it removes nothing.
package co.ab180.airbridge.internal.cleanup

import android.app.Application
import co.ab180.airbridge.internal.storage.user.UserStorage

object DataCleaner {
    fun clean(app: Application, userStorage: UserStorage) {}
}
