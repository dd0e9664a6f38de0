package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.files.FileDirectory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * File locations of the app and quiet closing of streams in finally blocks.
 */
public final class FileUtils {

    private static final String LOG_TAG = "FileUtils";

    /**
     * Authority of the FileProvider declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.cyvoria.glucosebuddyfree.fileprovider";

    private FileUtils() {
    }

    public static String getFileProviderAuthority() {
        return FILE_PROVIDER_AUTHORITY;
    }

    /**
     * The app's cache directory: on external storage while it is mounted (where ExternalStorageCacheMigration
     * moves the training programs, soundscapes and program images kept under it), else the internal cache.
     */
    public static FileDirectory getCacheDir() {
        return ExternalStorageCache.getCacheDir();
    }

    /**
     * A path under the cache directory.
     */
    public static File getCachePath(String relativePath) {
        return new File(getCacheDir().getRootDir(), relativePath);
    }

    /**
     * A file in a directory under the cache directory; an empty file name gives the directory.
     */
    public static File getCachePath(String fileName, String relativeDir) {
        return new File(getCachePath(relativeDir), fileName);
    }

    /**
     * Directory of downloaded soundscape audio of the sleep timer.
     */
    public static String getSTAudioPath() {
        return SoundscapeAudiosStorage.getStoragePath();
    }

    /**
     * Creates the parent directories of a file path.
     */
    public static boolean ensureDirectoriesExists(String filePath) {
        final File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static void quietCloseStream(Closeable stream) {
        quietClose(stream);
    }

    public static void quietCloseReader(Reader reader) {
        quietClose(reader);
    }

    public static void quietCloseWriter(Writer writer) {
        quietClose(writer);
    }

    private static void quietClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not close " + closeable, e);
        }
    }
}
