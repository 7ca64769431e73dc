/*
 * A named ArrayList type for lists read from the message store.
 */
package com.valravik.android.inapp.dto;

import java.util.ArrayList;

/**
 * A list of downloaded in-app messages.
 */
public class ReadMessageList extends ArrayList<Message> {
    private static final long serialVersionUID = 1L;
}
