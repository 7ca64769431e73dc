/*
 * A named ArrayList type, so listeners and stores can be typed by it.
 */
package com.valravik.android.inapp.dto;

import java.util.ArrayList;

/**
 * A list of in-app message headers.
 */
public class MetadataList extends ArrayList<Metadata> {
    private static final long serialVersionUID = 1L;
}
