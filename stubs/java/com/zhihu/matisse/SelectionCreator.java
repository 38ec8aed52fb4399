// Stand-in for Matisse's SelectionCreator: collects the picker options and starts the system
// image picker (ACTION_GET_CONTENT, multiple when maxSelectable > 1), with a camera choice when
// capture is on and the CaptureStrategy's FileProvider is set up.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /** Numbered selection marks: the system picker has its own, so this is kept only for the chain. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
        return this;
    }

    public SelectionCreator maxSelectable(int max) {
        if (max < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        maxSelectable = max;
        return this;
    }

    /** Grid look of Matisse's own picker; the system picker lays out its own grid. */
    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator spanCount(int spanCount) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    /** Orientation of Matisse's own picker screen; the system picker keeps its own. */
    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) types[i++] = type.toString();
        pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent intent = Intent.createChooser(pick, null);
        Matisse.captureFile = null;
        if (capture && captureStrategy != null) {
            try {
                File dir = captureStrategy.isPublic
                        ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    Uri uri = FileProvider.getUriForFile(activity, captureStrategy.authority, file);
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                    Matisse.captureFile = file;
                }
            } catch (RuntimeException e) {
                // no FileProvider for that authority: the picker goes without the camera
            }
        }
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
