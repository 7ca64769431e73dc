/*
 * Caches JSON payloads as files in an app-private "pyze" folder and later uploads them to the
 * server one at a time. Each file is named className---timestamp---type and holds the JSON text,
 * so the name carries the entity's metadata back when the file is read. save trims the folder and
 * then writes a file. syncCachedDataWithServer lists and trims the files in FileSortAsyncTask;
 * saveDataOnServer then reads each file with FileReadAsyncTask, posts it through PyzePost, and
 * recurses from the response callback. The static sIsSyncInProgress flag keeps a second sync from
 * starting while a chain runs.
 */
package com.valravik.android.db;

import android.content.Context;
import android.os.AsyncTask;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PyzeStorageEntity
{
    public static final String PYZE_FOLDER = "pyze";
    /**
     * Upper bound on files kept when save trims the folder.
     */
    private static final int NUM_CACHE_FILE_SAVE = 1000;
    private static int NUM_CACHE_FILE_UPLOAD = 1000;
    private String className;
    private String jsonData;
    private long timestamp;
    private int type;

    private static final int BUFFER_SIZE = 4098;

    /**
     * Callback pair for the two background tasks; each anonymous implementation here uses one
     * method and leaves the other empty.
     */
    public static interface PyzeStorageEntityListener
    {
        public void onFileSortComplete(ArrayList<File> fileList);

        public void onFileReadComplete(PyzeStorageEntity pyzeStorageEntity);
    }
    
    /**
     * Returns the JSON of one file whose name starts with className and consumes that file. When
     * several match, the first from listFiles is taken, and that order is not specified. With no
     * match, or when the text is not JSON, an empty JSONObject comes back.
     */
    public static JSONObject getAnyClassRelatedData(Context context, final String className)
    {
        JSONObject jsonObject = new JSONObject();
        File[] files = getPyzeStoragePath(context).listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                return filename.startsWith(className);
            }
        });

        if (files != null && files.length > 0)
        {
            String fileData = readFromFile(files[0]);
            try
            {
                jsonObject = new JSONObject(fileData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // In finally, so the file is removed even when its text fails to parse.
                files[0].delete();
            }
        }
        return jsonObject;
    }

    /**
     * Appends '\n' after every line, so the result ends with a newline. On a read error, the text
     * read so far is returned.
     */
    public static String readFromFile(File file)
    {
        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file), BUFFER_SIZE))
        {
            String line;

            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return text.toString();
    }

    public static void save(Context context, PyzeStorageEntity pyzeStorageEntity)
    {
        //Check size of folder before saving
        File[] fileArray = getPyzeStoragePath(context).listFiles();
        if (fileArray != null && fileArray.length > 0)
        {
            Log.d("Total files on disk -- " + fileArray.length);
            // Trimming runs before the new file is written. With limit 1000, 1001 named files are
            // cut to 1000, and the new file then makes 1001 again.
            sortFileName(fileArray, NUM_CACHE_FILE_SAVE);
        }

        // A file with the same class, timestamp and type replaces the earlier one, since
        // FileOutputStream truncates it.
        File file = new File(getPyzeStoragePath(context), createFileName(pyzeStorageEntity));

        try (FileOutputStream fOut = new FileOutputStream(file))
        {
            // getBytes uses the platform default charset, the same default that FileReader in
            // readFromFile reads back with.
            fOut.write(pyzeStorageEntity.getJsonData().getBytes());
            fOut.flush();
            Log.d("file saved - " + file.getName() + " with data " + pyzeStorageEntity.getJsonData());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Example: class "e", timestamp 1500 and type 2 give "e---1500---2".
     * createPyzeStorageEntityFromFile splits on "---", so a class name containing it would shift
     * the parts.
     */
    private static String createFileName(PyzeStorageEntity pyzeStorageEntity)
    {
        return pyzeStorageEntity.getClassName() + "---" + pyzeStorageEntity.getTimestamp() + "---" + pyzeStorageEntity.getType();
    }

    /**
     * Returns null for a name without "---". Otherwise it expects at least three parts with a
     * numeric timestamp and type; a name without them throws from the array index or the parse.
     */
    private static PyzeStorageEntity createPyzeStorageEntityFromFile(File file)
    {
        PyzeStorageEntity pyzeStorageEntity = new PyzeStorageEntity();
        if (file.getName().contains("---"))
        {
            String[] name = file.getName().split("---");
            pyzeStorageEntity.setClassName(name[0]);
            pyzeStorageEntity.setJsonData(readFromFile(file));
            pyzeStorageEntity.setTimestamp(Long.parseLong(name[1]));
            pyzeStorageEntity.setType(Integer.parseInt(name[2]));
        }
        else
        {
            pyzeStorageEntity = null;
        }
        return pyzeStorageEntity;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getJsonData()
    {
        return jsonData;
    }

    public void setJsonData(String jsonData)
    {
        this.jsonData = jsonData;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }


    /**
     * Keeps only names containing "---", sorts them by the timestamp part compared as text,
     * deletes every file at index limitNum or later, and returns the rest. Text order matches
     * numeric order only for timestamps with the same digit count: "999" sorts after "1000".
     */
    private static ArrayList<File> sortFileName(File[] fileArray, int limitNum)
    {
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < fileArray.length; i++)
        {
            if (fileArray[i].getName().contains("---"))
            {
                files.add(fileArray[i]);
            }
        }

        if (!files.isEmpty())
        {
            Collections.sort(files, new Comparator<File>()
            {
                public int compare(File f1, File f2)
                {
                    String[] name1 = f1.getName().split("---");
                    String[] name2 = f2.getName().split("---");

                    int compareVal = 1;

                    // Only a name ending in "---", such as "e---", splits into fewer than two
                    // parts.
                    if (name1.length < 2)
                    {
                        compareVal = -1;
                    }
                    else if (name2.length < 2)
                    {
                        compareVal = 1;
                    }
                    else
                    {
                        compareVal = name1[1].compareToIgnoreCase(name2[1]);
                    }
                    return compareVal;
                }
            });
            // After remove(i) the next file shifts into index i, so i-- makes the loop check it
            // again. With limit 1000 and 1003 files, the files at indexes 1000 to 1002 are each
            // deleted from index 1000.
            for (int i = 0; i < files.size(); i++)
            {
                if (i >= limitNum)
                {
                    files.get(i).delete();
                    files.remove(i);
                    i--;
                }
            }
        }
        return files;
    }

    /**
     * Recomputed on each call and created if absent, so callers can list it right away.
     */
    public static File getPyzeStoragePath(Context ctx)
    {
        File pyzeFolder = new File(ctx.getFilesDir() + File.separator + PYZE_FOLDER);
        if (!pyzeFolder.exists())
        {
            pyzeFolder.mkdirs();
            Log.d("Pyze folder created: " + pyzeFolder.getAbsolutePath());
        }
        return pyzeFolder;
    }
    /**
     * Set in syncCachedDataWithServer; cleared when the chain runs out of files, a read yields
     * null or there is no network, and also by resetSyncStatus.
     */
    private static boolean sIsSyncInProgress = false;
    public static void syncCachedDataWithServer(final Context context)
    {
        // While the flag is set this call only logs, and files saved meanwhile wait for a later
        // sync.
        if (!sIsSyncInProgress)
        {
            Log.d("Sync started");
            sIsSyncInProgress = true;
            PyzeStorageEntityListener pyzeStorageEntityListener = new PyzeStorageEntityListener()
            {
                @Override
                public void onFileSortComplete(ArrayList<File> fileList)
                {
                    saveDataOnServer(context, fileList);
                }

                @Override
                public void onFileReadComplete(PyzeStorageEntity pyzeStorageEntity)
                {
                }
            };
            FileSortAsyncTask fileSortAsyncTask = new FileSortAsyncTask(pyzeStorageEntityListener);
            // The sort runs in the background; onPostExecute then calls onFileSortComplete on the
            // main thread, which starts the upload chain.
            fileSortAsyncTask.execute(context);

        }
        else
        {
            Log.d("Sync is in progress");
        }
    }

    /**
     * Uploads one file per call and recurses from the response callback until the list is empty.
     * On failure the file stays on disk and this sync moves on to the next file; a file that is
     * not JSON is deleted.
     */
    private static void saveDataOnServer(final Context context, final ArrayList<File> fileList)
    {
        // Network is checked before each file, so losing the connection mid-chain ends the sync
        // and leaves the remaining files on disk.
        if (PyzeMetrics.haveNetworkConnection(context))
        {
            if (fileList != null && fileList.size() > 0)
            {
                final File file = fileList.get(0);
                FileReadAsyncTask fileReadAsyncTask = new FileReadAsyncTask(new PyzeStorageEntityListener()
                {
                    @Override
                    public void onFileSortComplete(ArrayList<File> fileList)
                    {
                    }

                    @Override
                    public void onFileReadComplete(final PyzeStorageEntity pyzeStorageEntity)
                    {
                        try
                        {
                            // Parses the stored text back to JSON and posts it under the stored
                            // class name; the next file starts only once handleResponse runs.
                            PyzePost.save(context, pyzeStorageEntity.getClassName(), new JSONObject(pyzeStorageEntity.getJsonData()), new PyzePost.PyzePyzeServiceResponseListener()
                            {
                                @Override
                                public void handleResponse(PyzeRestAPIResponse response)
                                {
                                    if (response == null || response.isFailed())
                                    {
                                        Log.e("Some problem occured. Please follow the setup instructions.");
                                    }
                                    else
                                    {
                                        // The file is deleted only after a successful response, so
                                        // unsent data survives on disk for the next sync.
                                        file.delete();

                                        // A successful upload of class "t" also stores its send
                                        // time and marks the app as installed.
                                        if (pyzeStorageEntity.getClassName().equals("t"))
                                        {
                                            PyzeManager.getPyzePreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                                            PyzeManager.getPyzePreferences(context).edit().putBoolean("installed", true).commit();
                                        }
                                    }
                                    fileList.remove(file);
                                    saveDataOnServer(context, fileList);
                                }
                            }, true);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Log.d("In saveDataOnServer() method: JSON EXCEPTION");
                            // Content that is not JSON can never be sent: it is deleted, and the
                            // sync goes on with the next file.
                            file.delete();
                            fileList.remove(file);
                            saveDataOnServer(context, fileList);
                        }
                    }
                }, file);

                fileReadAsyncTask.execute();
            }
            else
            {
                sIsSyncInProgress = false;
                Log.d("In saveDataOnServer() method: Sync completed.");
            }
        }
        else
        {
            sIsSyncInProgress = false;
            Log.d("In saveDataOnServer() method: No network");
        }
    }

    /**
     * Clears the flag from outside, so a new sync can start even if a chain is still running.
     */
    public static void resetSyncStatus()
    {
        sIsSyncInProgress = false;
    }

    /**
     * Lists the folder off the main thread and trims it to NUM_CACHE_FILE_UPLOAD through
     * sortFileName, so files past that count are deleted before any upload.
     */
    private static class FileSortAsyncTask extends AsyncTask<Context, Void, ArrayList<File>>
    {

        private PyzeStorageEntityListener mListener;

        public FileSortAsyncTask(PyzeStorageEntityListener listener)
        {
            mListener = listener;
        }

        @Override
        protected ArrayList<File> doInBackground(Context... params)
        {
            ArrayList<File> fileList = new ArrayList<File>();

            File[] fileArray = getPyzeStoragePath(params[0]).listFiles();
            if (fileArray != null && fileArray.length > 0)
            {
                fileList = sortFileName(fileArray, NUM_CACHE_FILE_UPLOAD);
            }
            else
            {
                Log.d("No files to sync: all data is synced to server");
            }
            return fileList;
        }

        @Override
        protected void onPostExecute(ArrayList<File> fileList)
        {
            super.onPostExecute(fileList);
            if (fileList != null && fileList.size() > 0 && mListener != null)
            {
                mListener.onFileSortComplete(fileList);
            }
            else
            {
                // No files to send, so saveDataOnServer is never reached and the flag is cleared
                // here instead.
                sIsSyncInProgress = false;
            }
        }
    }

    /**
     * Reads one file into an entity off the main thread. A null entity, from a name without "---",
     * clears the flag and ends the sync, leaving the rest of the list on disk.
     */
    private static class FileReadAsyncTask extends AsyncTask<Void, Void, PyzeStorageEntity>
    {

        private PyzeStorageEntityListener mListener;
        private File mFile;

        public FileReadAsyncTask(PyzeStorageEntityListener listener, File file)
        {
            mListener = listener;
            mFile = file;
        }

        @Override
        protected PyzeStorageEntity doInBackground(Void... params)
        {
            PyzeStorageEntity pyzeStorageEntity = createPyzeStorageEntityFromFile(mFile);
            return pyzeStorageEntity;
        }

        @Override
        protected void onPostExecute(PyzeStorageEntity pyzeStorageEntity)
        {
            super.onPostExecute(pyzeStorageEntity);
            if (pyzeStorageEntity != null && mListener != null)
            {
                mListener.onFileReadComplete(pyzeStorageEntity);
            }
            else
            {
                sIsSyncInProgress = false;
            }
        }
    }
}
