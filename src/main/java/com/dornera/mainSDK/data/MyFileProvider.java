/*
 * buildUri turns a file into a Uri that holds only its name. openFile and getFileSize map the Uri
 * path back under the directory that onCreate creates, so both depend on onCreate having run
 * first. Paths that land outside that directory resolve to null.
 */
package com.dornera.mainSDK.data;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read-only provider serving files from the app's "temp" directory by name.
 */
public class MyFileProvider extends BaseFileProvider {
    private File cacheDir;

    public MyFileProvider() {
    }

    public static Uri buildUri(String authority, File file) {
        return Uri.parse("content://" + authority + "/" + file.getName());
    }

    @Override
    protected long getFileSize(Uri uri) {
        final File file = resolveFile(uri);
        // An unresolvable Uri reports size 0 here, not the base class's -1.
        return file == null ? 0L : file.length();
    }

    private File resolveFile(Uri uri) {
        try {
            // Both paths are made canonical so that ".." segments and symlinks are resolved before
            // the prefix check. For example, with base /a/temp, the path /../x becomes /a/x and
            // fails the check. Appending the separator also rejects a sibling such as /a/temp2 and
            // the base itself.
            final File base = cacheDir.getCanonicalFile();
            final File file = new File(base, uri.getPath()).getCanonicalFile();
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            Log.e("FileProvider", "Can't resolve file path");
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            cacheDir = new File(getContext().getFilesDir(), "temp");
            // The mkdirs result is ignored; the exists check below decides the outcome.
            cacheDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Your Error Message", e.getMessage());
        }
        if (cacheDir != null && cacheDir.exists()) {
            return true;
        }
        Log.e("FileProvider", "Can't access cache directory");
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final File file = resolveFile(uri);
        if (file != null && file.exists()) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            throw new FileNotFoundException(uri.getPath());
        }
    }
}
