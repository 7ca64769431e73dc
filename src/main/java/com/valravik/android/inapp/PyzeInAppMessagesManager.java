/*
 * Wraps each network call for in-app messages in an AsyncTask, so the request runs on a background
 * thread and its listener is called on the main thread. Downloaded headers are also written to the
 * "unread" store. Both stores share one file format, a serialised list: readList loads the whole
 * list, replaceOrAdd swaps or appends an item by mid, and writeList writes the list back. The two
 * file readers call their listeners on the calling thread before returning.
 */
package com.valravik.android.inapp;

import android.os.AsyncTask;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.dto.ReadMessageList;
import com.valravik.android.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Fetches in-app messages from the server off the main thread and hands the results to the
 * listeners on the main thread; keeps message headers ("unread" store) and downloaded messages
 * ("readmsg" store) in local files.
 */
public class PyzeInAppMessagesManager {

    public interface GetUnreadMessageCountListener {
        void onUnreadMessageCountDownloaded(int count);
    }

    public interface GetUnreadMessageMetadataListener {
        void onUnreadMessageMetadataDownloaded(MetadataList metadataList);
    }

    public interface GetMessageListener {
        void onMessageDownloaded(Message message);
    }

    /**
     * Unlike the download listeners, the file-read listeners run on the caller's thread, before
     * the read method returns.
     */
    public interface ReadMetadataFromFileListener {
        void onReadComplete(MetadataList list);
    }

    public interface ReadMessageFromFileListener {
        void onReadComplete(ReadMessageList list);
    }

    /**
     * A count the server could not give is handed on as 0.
     */
    public static void getUnreadMessageCount(final String pak, final String paid, final String paid2,
                                             final GetUnreadMessageCountListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Math.max turns any negative result from the network layer into 0; for example,
                // -1 becomes 0.
                return Math.max(0, PyzeInAppNetworkManager.getUnreadMessageCount(pak, paid, paid2));
            }

            @Override
            protected void onPostExecute(Integer count) {
                listener.onUnreadMessageCountDownloaded(count);
            }
        }.execute();
    }

    /**
     * Headers from the server are also kept in the "unread" store.
     */
    public static void getUnreadMessageMetadata(final String pak, final String paid, final String paid2,
                                                final GetUnreadMessageMetadataListener listener) {
        new AsyncTask<Void, Void, MetadataList>() {
            @Override
            protected MetadataList doInBackground(Void... params) {
                MetadataList list = PyzeInAppNetworkManager.getUnreadMessageMetadata(pak, paid, paid2);
                String path = PyzeMetrics.getInAppStoragePath(PyzeManager.getContext(), "unread");
                // Headers are stored one at a time, so a list of n headers reads and rewrites the
                // store file n times; a header whose mid is already stored replaces the stored
                // one.
                for (Metadata metadata : list) {
                    writeMetadataToFile(path, metadata);
                }
                return list;
            }

            @Override
            protected void onPostExecute(MetadataList list) {
                listener.onUnreadMessageMetadataDownloaded(list);
            }
        }.execute();
    }

    /**
     * A download that brought no payload reaches the listener as null.
     */
    public static void getMessageWithMid(final String pak, final String paid, final String paid2,
                                         final Metadata metadata, final GetMessageListener listener) {
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message message = PyzeInAppNetworkManager.getMessageWithMid(pak, paid, paid2, metadata);
                // A message with null metadata counts as a failed download.
                return message.metadata == null ? null : message;
            }

            @Override
            protected void onPostExecute(Message message) {
                listener.onMessageDownloaded(message);
            }
        }.execute();
    }

    public static void getMetadataListFromFile(String path, ReadMetadataFromFileListener listener) {
        MetadataList list = new MetadataList();
        // readList gives an empty list for a missing or unreadable file, so the listener always
        // receives a list, possibly empty.
        list.addAll(PyzeInAppMessagesManager.<Metadata>readList(path));
        listener.onReadComplete(list);
    }

    public static void getMessageListFromFile(String path, ReadMessageFromFileListener listener) {
        ReadMessageList list = new ReadMessageList();
        list.addAll(PyzeInAppMessagesManager.<Message>readList(path));
        listener.onReadComplete(list);
    }

    /**
     * Replaces the stored header with the same mid, or adds it.
     */
    public static void writeMetadataToFile(String path, Metadata metadata) {
        replaceOrAdd(path, metadata, metadata.mid, stored -> stored.mid);
    }

    /**
     * Replaces the stored message with the same mid, or adds it.
     */
    public static void writeMessageToFile(String path, Message message) {
        replaceOrAdd(path, message, message.metadata.mid, stored -> stored.metadata.mid);
    }

    /**
     * Static synchronized, like readList, so two writers can't interleave their read, change and
     * write of a store; writeList is called only from here, so it runs under the same lock.
     */
    private static synchronized <T> void replaceOrAdd(String path, T item, String mid, Function<T, String> midOf) {
        List<T> list = readList(path);
        boolean replaced = false;
        // The loop doesn't stop at the first match, so every stored item with this mid is
        // replaced. Example: the store [a, b] with a new b becomes [a, b'], and with a new c it
        // becomes [a, b, c].
        for (int i = 0; i < list.size(); i++) {
            if (midOf.apply(list.get(i)).equals(mid)) {
                list.set(i, item);
                replaced = true;
            }
        }
        if (!replaced) {
            list.add(item);
        }
        writeList(path, list);
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> List<T> readList(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e("Unable to read in-app store " + path, e);
            return new ArrayList<>();
        }
    }

    private static void writeList(String path, List<?> list) {
        // FileOutputStream truncates the existing file first, so each write replaces the whole
        // store.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            // Copying into a plain ArrayList means the file always holds an ArrayList, whether the
            // caller passed a MetadataList, a ReadMessageList or some other List.
            out.writeObject(new ArrayList<>(list));
        } catch (IOException e) {
            Log.e("Unable to write in-app store " + path, e);
        }
    }
}
