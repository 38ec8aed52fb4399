package com.nostra13.universalimageloader.cache.disc.impl.ext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * LRU disk cache that stores and returns whole Bitmaps, keyed by the file name generated from the
 * URI.
 */
public class ApDiskCache extends LruDiskCache {

    public ApDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize)
            throws IOException {
        super(cacheDir, fileNameGenerator, cacheMaxSize);
    }

    /**
     * Returns null when nothing is cached or reading fails; the snapshot is closed after decoding.
     */
    public Bitmap getBitmap(String imageUri) {
        try {
            DiskLruCache.Snapshot snapshot = cache.get(getKey(imageUri));
            if (snapshot != null) {
                try {
                    return BitmapFactory.decodeStream(snapshot.getInputStream(0));
                } finally {
                    snapshot.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void put(String imageUri, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        try {
            save(imageUri, bais, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(baos);
            Util.closeQuietly(bais);
        }
    }

    public long size() {
        return cache.size();
    }

    /**
     * get and put must use the same generator, or stored entries are never found.
     */
    private String getKey(String imageUri) {
        return fileNameGenerator.generate(imageUri);
    }

}
