/*
 * Serializable, so buttons are stored with their message through TemplateData; colours are kept as
 * strings.
 */
package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * An action button of an in-app message.
 */
public class Button implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String action;
    public String backgroundColor;
    public String titleColor;
}
