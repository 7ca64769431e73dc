/*
 * save builds a Task from the context, class name, JSON object and listener, marks it as a SAVE
 * operation, and adds it to the one SerialTaskExecutor instance's queue. isDataFromDisk goes into
 * the Task unchanged.
 */
package com.valravik.android.service.client;

import android.content.Context;

import com.valravik.android.service.PyzeRestAPIResponse;

import org.json.JSONObject;

/**
 * Queues a JSON object of one class ("i", "t", "s", "e", "n") for posting to the collector.
 */
public class PyzePost {

    public interface PyzePyzeServiceResponseListener {
        void handleResponse(PyzeRestAPIResponse response);
    }

    /**
     * The kind of a queued operation; its number is kept in cache file names.
     */
    public enum OperationType {
        /**
         * SAVE carries 1; renumbering it changes the names of cache files written before.
         */
        SAVE(1);

        private final int type;

        OperationType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * @param isDataFromDisk true when the object was read back from the offline cache
     */
    public static void save(Context context, String className, JSONObject jsonObject,
                            PyzePyzeServiceResponseListener listener, boolean isDataFromDisk) {
        Task task = new Task(context, className, jsonObject, listener, OperationType.SAVE, isDataFromDisk);
        SerialTaskExecutor.getInstance().addToQueue(task, context);
    }
}
