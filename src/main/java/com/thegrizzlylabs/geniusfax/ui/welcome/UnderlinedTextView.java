/*
 * Underlines the whole text set at inflation time by covering it with a single UnderlineSpan.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing underlined text
 */
public class UnderlinedTextView extends TextView {

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SpannableString content = new SpannableString(getText());
        // The span covers only the text present when the view is built. Text set later with a
        // plain string is not underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        setText(content);
    }

}
