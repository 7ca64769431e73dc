package com.valravik.android.service.client;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pyze Task Executor class that runs tasks in the background, serially when free memory is low and
 * concurrently otherwise
 */
class SerialTaskExecutor {

    /**
     * Tasks start at once only while online and while fewer than MAXIMUM_POOL_SIZE are running.
     * Otherwise new data goes to local storage.
     */
    private static SerialTaskExecutor mSerialTaskExecutor;
    /**
     * Shared by all tasks. It is raised in scheduleNext and lowered in onPostExecute, which never
     * takes it below zero.
     */
    private static int taskRunningCount = 0;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give a limit of 9 running tasks.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Static Getter method for the SerialTaskExecutor Instance
     *
     * @return SerialTaskExecutor - Instance of SerialTaskExecutor
     */
    public static SerialTaskExecutor getInstance() {
        if (mSerialTaskExecutor == null) {
            mSerialTaskExecutor = new SerialTaskExecutor();
        }
        return mSerialTaskExecutor;
    }

    private SerialTaskExecutor() {
    }

    /**
     * Add a new task to the Processing queue
     *
     * @param task    Task object to be added to queue
     * @param context Context object to be used by caller methods
     */
    public void addToQueue(Task task, Context context) {
        if (task == null) {
            return;
        }

        // When the network is available but the limit is reached, the task is stored rather than
        // dropped.
        if (PyzeMetrics.haveNetworkConnection(context) && taskRunningCount < MAXIMUM_POOL_SIZE) {
            scheduleNext(context, task);
        } else if (!task.isDataFromDisk()) {
            //Just save this data to disk
            PyzeStorageEntity e = new PyzeStorageEntity();
            e.setClassName(task.getClassName());

            // If serialization fails, the entity is still saved, with its JSON data unset.
            try {
                e.setJsonData(task.getJsonObject().toString(2));
            } catch (JSONException err) {
                err.printStackTrace();
            }

            e.setTimestamp(System.currentTimeMillis());
            e.setType(PyzePost.OperationType.SAVE.getType());
            PyzeStorageEntity.save(context, e);
        } else {
            Log.d("SerialTaskExecutor: Duplicate File write avoided.");
            // The sender still gets its answer, so a sync resending from disk goes on.
            if (task.getListener() != null) {
                task.getListener().handleResponse(null);
            }
        }
    }

    /**
     * Schedule the next task for execution. Tasks run on the serial executor when free memory is low and
     * on the thread pool executor otherwise
     *
     * @param task    Task object to be executed
     * @param context Context object to be used by caller methods
     */
    private synchronized void scheduleNext(Context context, Task task) {
        if (task == null) {
            return;
        }

        taskRunningCount++;

        // Takes the major number from the release string: "4.4.2" gives 4 and "11" gives 11. A
        // value that cannot be parsed stays -1, and the task is then started with execute().
        int buildVersion = -1;
        try {
            String release = Build.VERSION.RELEASE;
            int dot = release.indexOf('.');
            buildVersion = Integer.parseInt(dot >= 0 ? release.substring(0, dot) : release);
        } catch (NumberFormatException e) {
            //Release is not parsable; treated as an older version
        }

        if (buildVersion >= 3) {
            if (isFreeMemoryLow(context)) {
                // The token reaches doInBackground but is not read there.
                new ServiceAsyncTask(task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "ExecuteToken" + taskRunningCount);
            } else {
                try {
                    new ServiceAsyncTask(task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ExecuteToken" + taskRunningCount);
                } catch (NoSuchFieldError e) {
                    //No field THREAD_POOL_EXECUTOR. Just execute async
                    new ServiceAsyncTask(task).execute();
                }
            }
        } else {
            new ServiceAsyncTask(task).execute();
        }

    }

    /**
     * Memory counts as low when the system flags it, or when available memory is not above 5% over
     * the threshold. For example, with a 100 MB threshold, 105 MB or less is low.
     */
    public boolean isFreeMemoryLow(Context context) {

        boolean isLow = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        if (!mi.lowMemory) {
            double thresholdMemBuffer = mi.threshold * 1.05; //Add a buffer of 5% of the threshold memory
            if (((long) thresholdMemBuffer) < mi.availMem) {
                isLow = false;
            }
        }

        return isLow;
    }

    /**
     * Async Task object for Service methods
     */
    public static class ServiceAsyncTask extends AsyncTask<String, Void, PyzeRestAPIResponse> {
        private Context context;
        private String className;
        private PyzePost.PyzePyzeServiceResponseListener listener;
        private JSONObject jsonObject;
        private PyzePost.OperationType type;
        private boolean mIsDataFromDisk = false;

        /**
         * Constructor that sets the class variables from given input
         *
         * @param task - Task object that the invoking method wants to run
         */
        public ServiceAsyncTask(Task task) {
            this.context = task.getContext();
            this.className = task.getClassName();
            this.listener = task.getListener();
            this.jsonObject = task.getJsonObject();
            this.type = task.getType();
            this.mIsDataFromDisk = task.isDataFromDisk();
        }

        protected PyzeRestAPIResponse doInBackground(String... executeToken) {
            try {
                // Types other than SAVE fall through and return null.
                switch (type) {

                    case SAVE:
                        // Only the save operation is handled
                        return new PyzeNetworkManager(className, jsonObject, context, mIsDataFromDisk).save();

                }
            } catch (PyzeException e) {
                // The error is only logged, and the listener then receives null.
                Log.e("Error-" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * The listener receives null after an error, an unhandled type, or a skipped duplicate
         * disk write.
         */
        protected void onPostExecute(PyzeRestAPIResponse result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.handleResponse(result);
            }
            if (taskRunningCount != 0) {
                taskRunningCount--;
            }
        }

    }


}
