package com.solromex.bible.louis.segond1910;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by source uri. The service changes it on the main
 * thread and the updater on its own, while the saver and the screens' sync task read it on others,
 * so every access locks it. Downloaded files live in one directory of the app's external storage.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleteResult(String path, String filename, boolean deleted);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    DeleteListener deleteListener;
    CacheSession.StatusListener statusListener;
    private final Map<String, CacheItem> items;

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.items = new LinkedHashMap<>(capacity);
        this.deleteListener = deleteListener;
    }

    /**
     * Takes over every entry of the other map; its entries replace this map's for the same key.
     */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(copy);
        }
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item : CacheItem.empty();
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    public boolean isAvailable(String key) {
        return getItem(key).pinned;
    }

    public synchronized CacheItem.CacheState getStatus(String key) {
        return getItem(key).state;
    }

    public synchronized String getSourceUri(String key) {
        return getItem(key).sourceUri;
    }

    /**
     * The path of a key's file, or, for a name that is not a key, of that name in the cache
     * directory. "" when the key has no file.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        String name = (item != null) ? item.fileName : key;
        if ((name == null) || (name.length() <= 0)) {
            return "";
        }
        return new File(getDirectory(), name).getAbsolutePath();
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.solromex.bible.louis.segond1910/cache/audio").getAbsolutePath();
    }

    /**
     * A path in the cache directory named after the uri's file, prefixed with the uri's hash so
     * that two sources with the same file name do not share a file.
     */
    public String createFilePath(String key) {
        String name = Integer.toHexString(key.hashCode()) + "-" + URLUtil.guessFileName(key, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    public synchronized void setFilePath(String key, String path) {
        CacheItem item = itemOrNew(key);
        items.put(key, new CacheItem(key, new File(path).getName(), item.state, item.pinned, item.progress));
    }

    public void setStatus(String key, CacheItem.CacheState state) {
        CacheItem.CacheState old;
        synchronized (this) {
            CacheItem item = itemOrNew(key);
            old = items.containsKey(key) ? item.state : null;
            items.put(key, new CacheItem(key, item.fileName, state, item.pinned, item.progress));
        }
        notifyStatus(key, old, state);
    }

    public synchronized void setAvailable(String key, boolean available) {
        CacheItem item = itemOrNew(key);
        items.put(key, new CacheItem(key, item.fileName, item.state, available, item.progress));
    }

    public synchronized void setProgress(String key, int progress) {
        CacheItem item = itemOrNew(key);
        items.put(key, new CacheItem(key, item.fileName, item.state, item.pinned, progress));
    }

    public void update(String key, int progress, CacheItem.CacheState state) {
        CacheItem.CacheState old;
        synchronized (this) {
            CacheItem item = itemOrNew(key);
            old = items.containsKey(key) ? item.state : null;
            items.put(key, new CacheItem(key, item.fileName, state, item.pinned, progress));
        }
        notifyStatus(key, old, state);
    }

    private CacheItem itemOrNew(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item : new CacheItem(key, "", CacheItem.CacheState.NONE, false, 0);
    }

    private void notifyStatus(String key, CacheItem.CacheState old, CacheItem.CacheState state) {
        CacheSession.StatusListener listener = statusListener;
        if ((listener != null) && (old != state)) {
            listener.onStatusChanged(key, state);
        }
    }

    /** The file format: the entry count, then per entry key, file name, state, flag and progress. */
    synchronized void write(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            write(out);
        }
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeUTF(item.sourceUri);
            out.writeUTF(item.fileName);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.pinned);
            out.writeInt(item.progress);
        }
    }

    static AudioCacheMap read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return read(in);
        }
    }

    private static AudioCacheMap read(DataInputStream in) throws IOException {
        int count = in.readInt();
        AudioCacheMap cache = new AudioCacheMap(Math.max(count, AudioCacheService.defaultCacheSize()), null);
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            String fileName = in.readUTF();
            CacheItem.CacheState state = CacheItem.CacheState.valueOf(in.readUTF());
            boolean pinned = in.readBoolean();
            int progress = in.readInt();
            cache.items.put(key, new CacheItem(key, fileName, state, pinned, progress));
        }
        return cache;
    }
}
