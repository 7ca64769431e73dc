/*
 * A TextView that shows the position as current/total; for example, setMessageCount(2, 3) shows
 * "2/3". The numbers aren't checked, so they are shown as given.
 */
package com.valravik.android.inapp.templates.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows which message of how many is on screen, as "2/3".
 */
public class MessageCountTextView extends TextView {

    public MessageCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageCount(int current, int total) {
        setText(current + "/" + total);
    }
}
