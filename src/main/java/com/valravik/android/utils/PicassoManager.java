/*
 * Lazily builds one shared Picasso loader backed by a single-threaded executor and returns it on
 * every later call.
 */
package com.valravik.android.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

public class PicassoManager {

    private static Picasso sPicasso;

    public synchronized static Picasso getPicasso(Context context) {
        // Only the first caller's context is used.
        if (sPicasso == null) {
            // Let's use a single threaded executor
            sPicasso = new Picasso.Builder(context)
                    .executor(Executors.newSingleThreadExecutor())
                    .build();
        }

        return sPicasso;
    }
}
