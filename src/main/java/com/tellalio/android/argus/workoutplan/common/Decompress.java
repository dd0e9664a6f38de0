/*
 * Extracts a zip archive into a target directory on a worker thread and reports start, per-entry
 * progress, success or failure to an IZip listener. A ZipFile is opened only to count entries,
 * then a ZipInputStream streams each entry to disk. Progress goes through progressHandler, so
 * zip_onProgress runs on the constructing thread's Looper while the other callbacks run on the
 * worker. The listener must be set before unzip, since every callback path dereferences it.
 */
package com.tellalio.android.argus.workoutplan.common;

import android.os.Handler;
import android.os.Message;

import com.tellalio.android.argus.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
    private final String mZipFile;
    private final String mLocation;
    private FileOutputStream fileOutputStream = null;
    private ZipInputStream zipInputStream = null;
    private IZip mZipListerner;

    public Decompress(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;
        dirChecker("");
    }

    public void setZipListerner(IZip zipListerner){
        this.mZipListerner = zipListerner;
    }

    public void unzip() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile file = new ZipFile(mZipFile);
                    // The count includes directory entries, and so does the progress index below.
                    mZipListerner.zip_onStart(file.size());
                    file.close();

                    FileInputStream fileInputStream = new FileInputStream(mZipFile);
                    zipInputStream = new ZipInputStream(fileInputStream);
                    ZipEntry zipEntry;
                    int i = 0;

                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        Message message = new Message();
                        // Posted before the entry is written, so index 0 arrives while the first
                        // entry is still being extracted.
                        message.arg1 = i;
                        progressHandler.sendMessage(message);

                        // Reject entries that would be written outside the target directory
                        File entryFile = new File(mLocation + zipEntry.getName());
                        String targetPath = new File(mLocation).getCanonicalPath();
                        String entryPath = entryFile.getCanonicalPath();
                        // mLocation is joined to the name with no separator added, so it should
                        // end with one: under /data/x/, a/b.txt resolves to /data/x/a/b.txt and
                        // passes, while ../c.txt resolves to /data/c.txt and is rejected.
                        if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                            // Caught below and passed to zip_onError; entries already extracted
                            // stay on disk.
                            throw new SecurityException("Zip entry outside target directory: " + zipEntry.getName());
                        }

                        if (!zipEntry.isDirectory()) {
                            File parentDir = entryFile.getParentFile();
                            // An archive may list a file without a directory entry for its parent,
                            // so parents are made here.
                            if (parentDir != null && !parentDir.isDirectory()) {
                                parentDir.mkdirs();
                            }
                            fileOutputStream = new FileOutputStream(entryFile);
                            byte[] buffer = new byte[10240];
                            int count = 0;

                            while ((count = zipInputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, count);
                            }
                            fileOutputStream.close();
                            zipInputStream.closeEntry();
                        } else {
                            dirChecker(zipEntry.getName());
                        }
                        i++;
                    }
                    mZipListerner.zip_onSuccess();
                } catch (Exception e) {
                    mZipListerner.zip_onError(e);
                } finally {
                    FileUtils.quietCloseStream(fileOutputStream);
                    FileUtils.quietCloseStream(zipInputStream);
                }
            }
        }).start();
    }

    /**
     * Built with no explicit Looper, so it binds to the Looper of the thread that creates the
     * Decompress; that thread must have one.
     */
    private final Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int progress = msg.arg1;
            mZipListerner.zip_onProgress(progress);
            return true;
        }
    });


    /**
     * The constructor passes an empty name so that the target directory itself is created.
     */
    private void dirChecker(String dirName) {
        File f = new File(mLocation + dirName);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public interface IZip {
        void zip_onStart(int totalFiles);

        void zip_onProgress(int fileIndex);

        void zip_onSuccess();

        void zip_onError(Exception e);
    }

}
