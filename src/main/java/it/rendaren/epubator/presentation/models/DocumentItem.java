/*
 * Describes one document file (name, path or url, size, dates, favorite flag) and saves lists of
 * them as JSON in shared preferences. Three lists are kept under separate keys: the main list, a
 * Dropbox list and a Google Drive list. Each load deserializes a fresh list, so edits persist only
 * when written back. The add, update and remove helpers do this by loading, changing and saving
 * the whole main list, matching entries by url. getItems builds new items by walking external
 * storage for .epub and .pdf files, and cloneList gives per-item copies.
 */
package it.rendaren.epubator.presentation.models;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.rendaren.epubator.presentation.utils.SharedPreferencesHelper;
import it.rendaren.epubator.presentation.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocumentItem implements Serializable, Cloneable {
    /**
     * Serves as both path and identity: the cache helpers match entries by it, the type checks
     * read its suffix, and delete treats it as a local file path.
     */
    public String url;
    public String mimeType;
    public String name;
    public String id;
    public String details;
    public String lastModified;
    public String lastOpened;
    public boolean isFavorite;
    /**
     * Whole kilobytes, rounded down when built by getItems.
     */
    public long fileSizeInKB;
    public String dropboxPath;

    public static final String DOCUMENT_ITEM_KEY = "DOCUMENT_ITEM_KEY";
    public static final String DOCUMENT_LIST_ITEM_KEY = "DOCUMENT_LIST_ITEM_KEY";
    public static final String DOCUMENT_EDITING_KEY = "DOCUMENT_EDITING_KEY";
    private static final String DOCUMENT_LIST_KEY = "DOCUMENT_LIST_KEY";
    private static final String DOCUMENT_LIST_KEY_DROPBOX = "DOCUMENT_LIST_KEY_DROPBOX";
    private static final String DOCUMENT_LIST_KEY_GOOGLE_DRIVE = "DOCUMENT_LIST_KEY_GOOGLE_DRIVE";
    /**
     * Holds the result of the last getItems call; each call replaces it with a new list.
     */
    private static List<DocumentItem> documentItems;

    public DocumentItem(String name, String url, String details, String lastModified, long fileSizeInKB) {
        this.name = name;
        this.url = url;
        this.details = details;
        this.lastModified = lastModified;
        this.fileSizeInKB = fileSizeInKB;
        // Set to empty text so an item built this way never reports null.
        this.lastOpened = "";
    }

    /**
     * Leaves every field at its default; Gson can use it when building items from JSON.
     */
    public DocumentItem() {

    }

    public String getLastOpened() {
        // Items from the no-arg constructor or from Gson can hold null here. It is replaced with
        // empty text and stored, so later reads skip this branch.
        if (lastOpened == null) {
            lastOpened = "";
        }
        return lastOpened;
    }

    public String getType () {
        // Derived from url through Utils.getExtension on each call, not stored.
        return Utils.getExtension(url);
    }

    public String getDropboxPath () {
        return dropboxPath;
    }

    public void setDropboxPath (String dropboxPath) {
        this.dropboxPath = dropboxPath;
    }

    public boolean isHttpDocument() {
        return url.contains("http");
    }

    public boolean isPDF () {
        // Case-insensitive suffix test with no dot, so "Book.PDF" matches here even though the
        // scan in getItems compares case-sensitively.
        return url.toLowerCase().endsWith("pdf");
    }

    public boolean isEpub () {
        return url.toLowerCase().endsWith("epub");
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastOpened(Date value) {
        // Stores Date.toString() text, so its format can differ from values set through the String
        // overload.
        this.lastOpened = value.toString();
    }

    public void setLastOpened(String value) {
        this.lastOpened = value;
    }

    public void setLastModified(long value) {
        // Converts epoch milliseconds to text with Utils.longToDate, the same conversion getItems
        // uses.
        this.lastModified = Utils.longToDate(value);
    }

    public void setLastModified(String value) {
        this.lastModified = value;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean delete() {
        // Returns File.delete's result, which is false when the file could not be deleted.
        File file = new File(url);
        return file.delete();
    }

    public static List<DocumentItem> loadFromCache (Context context) {
        List<DocumentItem> results = new ArrayList<>();
        // The null default passes a missing key to Gson as null, and fromJson returns null for it,
        // so that case falls through to the empty list. Malformed stored text makes fromJson throw
        // JsonSyntaxException, which is not caught here.
        String getListStr = SharedPreferencesHelper.get(context).getString(DOCUMENT_LIST_KEY, null);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type List<DocumentItem>, which
        // erasure would lose with a plain List.class.
        List<DocumentItem> documentItemList = gson.fromJson(getListStr, new TypeToken<List<DocumentItem>>(){}.getType());
        Log.d("loadFromCache", "loadFromCache : " + documentItemList);
        if (documentItemList != null) {
            return documentItemList;
        } else {
            return results;
        }
    }

    /**
     * Same load pattern as loadFromCache, reading DOCUMENT_LIST_KEY_DROPBOX.
     */
    public static List<DocumentItem> loadFromCacheDropboxDocument (Context context) {
        List<DocumentItem> results = new ArrayList<>();
        String getListStr = SharedPreferencesHelper.get(context).getString(DOCUMENT_LIST_KEY_DROPBOX, null);
        Gson gson = new Gson();
        List<DocumentItem> documentItemList = gson.fromJson(getListStr, new TypeToken<List<DocumentItem>>(){}.getType());
        Log.d("loadFromCache", "loadFromCacheDropboxDocument : " + documentItemList);
        if (documentItemList != null) {
            return documentItemList;
        } else {
            return results;
        }
    }

    /**
     * Same load pattern, reading DOCUMENT_LIST_KEY_GOOGLE_DRIVE.
     */
    public static List<DocumentItem> loadFromCacheDriveDocument (Context context) {
        List<DocumentItem> results = new ArrayList<>();
        String getListStr = SharedPreferencesHelper.get(context).getString(DOCUMENT_LIST_KEY_GOOGLE_DRIVE, null);
        Gson gson = new Gson();
        List<DocumentItem> documentItemList = gson.fromJson(getListStr, new TypeToken<List<DocumentItem>>(){}.getType());
        Log.d("loadFromCache", "loadFromCacheDriveDocument : " + documentItemList);
        if (documentItemList != null) {
            return documentItemList;
        } else {
            return results;
        }
    }

    public static void clearCacheDropboxDocument (Context context) {
        // Stores null under the key that loadFromCacheDropboxDocument reads.
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY_DROPBOX, null);
    }

    /**
     * Replaces the stored main list outright with the given one; nothing is merged.
     */
    public static void saveToCache (Context context, List<DocumentItem> files) {
        Log.d("saveToCache", "saveToCache : " + files.size());
        Gson gson = new Gson();
        String json = gson.toJson(files);
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY, json);
    }

    public static void saveToCacheDropboxFiles (Context context, List<DocumentItem> files) {
        Log.d("saveToCache", "saveToCacheDropboxFiles : " + files.size());
        Gson gson = new Gson();
        String json = gson.toJson(files);
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY_DROPBOX, json);
    }

    public static void saveToCacheGoogleDriveFiles (Context context, List<DocumentItem> files) {
        Log.d("saveToCache", "saveToCacheGoogleDriveFiles : " + files.size());
        Gson gson = new Gson();
        String json = gson.toJson(files);
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY_GOOGLE_DRIVE, json);
    }

    public static void removeFromCache(Context context, DocumentItem documentItem) {
        Log.d("removeFromCache", "removeFromCache : " + documentItem.url);
        // Works on a freshly deserialized copy, so the removal only takes effect through the write
        // at the end.
        List<DocumentItem> list = loadFromCache(context);
        for (DocumentItem cachedItem: list) {
            if (cachedItem.url.equals(documentItem.url)) {
                // Only the first entry with a matching url is removed. Breaking right after remove
                // also ends the for-each before its iterator can detect the change.
                list.remove(cachedItem);
                break;
            }
        }
        // The list is rewritten even when no entry matched, with unchanged content.
        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY, json);
    }

    public static void addOrUpdateToCache(Context context, DocumentItem documentItem) {
        Log.d("addToCache", "addToCache : " + documentItem.url);
        List<DocumentItem> list = loadFromCache(context);
        boolean isFound = false;
        for (DocumentItem cachedItem: list) {
            // Copies five fields onto the first cached match. id, details, mimeType and
            // dropboxPath keep their cached values.
            if (cachedItem.url.equals(documentItem.url)) {
                isFound = true;
                cachedItem.isFavorite = documentItem.isFavorite;
                cachedItem.name = documentItem.name;
                cachedItem.fileSizeInKB = documentItem.fileSizeInKB;
                cachedItem.lastOpened = documentItem.lastOpened;
                cachedItem.lastModified = documentItem.lastModified;

                break;
            }
        }
        if (!isFound) {
            // When no url matched, the caller's own object is appended at the end.
            list.add(documentItem);
        }

        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY, json);
    }

    /**
     * Like addOrUpdateToCache but never appends. An item whose url is not cached leaves the stored
     * content unchanged, though it is still rewritten.
     */
    public static void updateToCache(Context context, DocumentItem documentItem) {
        Log.d("updateToCache", "updateToCache : " + documentItem.url);
        List<DocumentItem> list = loadFromCache(context);
        for (int i = 0; i < list.size(); i++) {
            DocumentItem cachedItem = list.get(i);
            if (cachedItem.url.equals(documentItem.url)) {
                cachedItem.isFavorite = documentItem.isFavorite;
                cachedItem.name = documentItem.name;
                cachedItem.fileSizeInKB = documentItem.fileSizeInKB;
                cachedItem.lastOpened = documentItem.lastOpened;
                cachedItem.lastModified = documentItem.lastModified;

                break;
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPreferencesHelper.get(context).putString(DOCUMENT_LIST_KEY, json);
    }

    public static List<DocumentItem> getItems() {

        // Matching is a case-sensitive suffix test, so "a.pdf" is collected but "A.PDF" is not.
        List<String> extensions = new ArrayList<>();
        extensions.add(".epub");
        extensions.add(".pdf");

        // Retrieve file according extentions
        List<File> files = new ArrayList<>();
        ScanFiles(null,extensions, files);
        documentItems = new ArrayList<>();
        for (int i=0; i<files.size(); i++){
            String filePath = files.get(i).getPath();
            String fileName = files.get(i).getName();
            long sizeInByte = files.get(i).length();
            // Integer division rounds down: 1500 bytes gives 1 KB, and any file under 1024 bytes
            // gives 0.
            long sizeInKB = sizeInByte / 1024;
            long lastModified = files.get(i).lastModified();
            String lastModifiedDate = Utils.longToDate(lastModified);
            // The full path goes into url and the bare file name into name. details is empty, and
            // the constructor sets lastOpened to empty text.
            DocumentItem newDocument = new DocumentItem(fileName, filePath, "", lastModifiedDate, sizeInKB);
            documentItems.add(newDocument);
        }

        Log.d("check", "found_file_length_documentItems: " + documentItems.size());
        return documentItems;
    }

    // Starts from the external storage root when no directory is given
    private static void ScanFiles(File f, List<String> extensions, List<File> retFiles)
    {
        if(f==null) {
            f = Environment.getExternalStorageDirectory();
        }
        // listFiles returns null when f is not a readable directory, which ends this branch
        // without error.
        File[] files = f.listFiles();

        if(files == null) return;
        // Search all files match extention recursive.
        for(int i=0; i< files.length; i++)
        {
            // Directories are always descended into; the /dropbox/ exclusion applies only to
            // files.
            if(files[i].isDirectory()) {
                ScanFiles(files[i], extensions, retFiles);
            } else if (!isDropboxFile(files[i])){
                if (isFileMatchExtention(files[i], extensions)) {
                    retFiles.add(files[i]);
                }
            }
        }
    }

    private static boolean isFileMatchExtention(File f, List<String> extensions)
    {
        boolean isOK = false;
        for (String extention : extensions){
            if(f.getName().endsWith(extention)){
                isOK=true;
                break;
            }
        }
        return isOK;
    }

    private static boolean isDropboxFile(File f)
    {
        boolean isOK = false;
        // Case-sensitive substring test, so a folder named "Dropbox" with a capital D does not
        // match.
        if (f.getAbsolutePath().contains("/dropbox/")) {
            isOK=true;
        }
        return isOK;
    }

    /**
     * Uses Object.clone through Cloneable, giving shallow copies; every field is a String, long or
     * boolean, so copies share only immutable values. An item whose clone throws is printed and
     * left out, so the result can be shorter than the input.
     */
    public static List<DocumentItem> cloneList(List<DocumentItem> list) {
        List<DocumentItem> clone = new ArrayList<DocumentItem>(list.size());
        for(DocumentItem item: list) {
            try {
                DocumentItem o = (DocumentItem)item.clone();
                clone.add(o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clone;
    }
}
