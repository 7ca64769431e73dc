/*
 * Puts the code in front of the message; for example, 404 and "Not found" give "404: Not found".
 */
package com.valravik.android.service;

/**
 * A failure of the SDK; the code leads the message.
 */
public class PyzeException extends Exception {

    public PyzeException(int code, String message) {
        super(code + ": " + message);
    }
}
