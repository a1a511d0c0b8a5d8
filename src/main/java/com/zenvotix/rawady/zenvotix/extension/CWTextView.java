/*
 * A text view that replaces each ordinary space in any text it is given with a no-break space, so
 * wrapping does not break lines at those spaces; null text passes through unchanged.
 */
package com.zenvotix.rawady.zenvotix.extension;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CWTextView extends AppCompatTextView {

    public CWTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : text.toString().replace(" ", "\u00A0"), type);
    }

}
