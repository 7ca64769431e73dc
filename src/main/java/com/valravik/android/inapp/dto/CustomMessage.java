/*
 * A Serializable value holder: type is the all, unread or read kind, and the four colour strings
 * are kept as given.
 */
package com.valravik.android.inapp.dto;

import com.valravik.android.constants.Constants;

import java.io.Serializable;

/**
 * The app's colour overrides for the in-app message dialog.
 */
public class CustomMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public Constants.PyzeInAppMessageType type;
    public String buttonTextColor;
    public String buttonBackgroundColor;
    public String backgroundColor;
    public String messageCounterTextColor;
}
