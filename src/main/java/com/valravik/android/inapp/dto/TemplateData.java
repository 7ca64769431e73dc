/*
 * Serializable, so it is stored inside its Message; colours stay strings, and buttons is null
 * until it is set.
 */
package com.valravik.android.inapp.dto;

import java.io.Serializable;
import java.util.List;

/**
 * How an in-app message is drawn: its colours, image and action buttons.
 */
public class TemplateData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String titleColor;
    public String msgColor;
    public String imageUrl;
    public List<Button> buttons;
}
