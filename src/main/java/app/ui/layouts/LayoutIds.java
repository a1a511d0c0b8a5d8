package app.ui.layouts;

import com.zenvotix.rawady.zenvotix.R;

/**
 * 레이아웃 리소스 id 상수
 */
public final class LayoutIds {
    /**
     * Alias for the index layout id under a descriptive name.
     */
    public static final int mainLayoutId = R.layout.index;
}
