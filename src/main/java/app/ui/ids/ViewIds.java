/*
 * Gathers three view resource ids into int constants for view lookups elsewhere.
 */
package app.ui.ids;

import com.zenvotix.rawady.zenvotix.R;

/**
 * 뷰 리소스 id 상수
 */
public final class ViewIds {
    public static final int contentViewId = R.id.content_view;
    public static final int dialogButtonId = R.id.btnDialog;
    public static final int titleTextId = R.id.titleText;
}
