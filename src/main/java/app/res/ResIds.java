/*
 * Exposes one generated layout resource ID as a constant for other code.
 */
package app.res;

import com.zenvotix.rawady.zenvotix.R;

/**
 * Android resource identifiers.
 */
public final class ResIds {

    public static final int layoutId = R.layout.index;
}
