/*
 * Serializable, so whole messages, with their template data and header, go into the "readmsg"
 * store, which finds them by metadata.mid.
 */
package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * A downloaded in-app message.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String body;
    public String templateId;
    public TemplateData templateData;
    public Metadata metadata;
}
