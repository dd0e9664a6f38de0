/*
 * Builds a zip archive from a list of files on an AsyncTask background thread and reports the
 * result to a listener. zip() starts a ZippingTask. Its doInBackground writes each file as a flat
 * entry named after the file, then stores either the output path or the caught IOException in a
 * ZippingResponse. onPostExecute runs on the main thread and passes that response to the
 * listener's success or error callback. A failed archive is deleted before the error is reported.
 */
package com.tellalio.android.argus.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {
    private static final String LOG_TAG = "ZipManager";

    private static final int BUFFER_SIZE = 8192;

    public interface ZipProcessListener {
        void onStartZipping();
        void onErrorZipping(Exception exception);
        void onSuccessZipping(String data);
    }

    private ZipProcessListener zipProcessListener;

    /**
     * Carries the result from the background thread to the main thread: doInBackground sets
     * exactly one of data (the output path) or exception.
     */
    private class ZippingResponse {
        private String data;
        private Exception exception;

        boolean isError() {

            return exception != null;
        }
    }

    public ZipManager(ZipProcessListener zipProcessListener) {
        this.zipProcessListener = zipProcessListener;
    }

    /**
     * Returns at once, so results arrive only through the listener; AsyncTask expects execute() to
     * be called from the main thread.
     */
    public void zip(List<File> filesToZip, String outputFileName) {

        new ZippingTask(filesToZip, outputFileName).execute();
    }

    private class ZippingTask extends AsyncTask<Void, Void, ZippingResponse> {
        private List<File> files;
        private String outputName;

        public ZippingTask(List<File> files, String outputName) {

            this.files = files;
            this.outputName = outputName;
        }

        @Override
        protected ZippingResponse doInBackground(Void... voids) {

            FileOutputStream fos = null;
            ZipOutputStream zos = null;

            ZippingResponse zippingResponse = new ZippingResponse();

            try {
                fos = new FileOutputStream(outputName);
                zos = new ZipOutputStream(fos);
                byte data[] = new byte[BUFFER_SIZE];
                // Each entry uses only the file name, so two files with the same name collide:
                // putNextEntry throws inside the inner try, and the second file is logged and
                // skipped.
                for (File fileToZip : files) {
                    // This stream is opened outside the inner try, so a file that cannot be opened
                    // throws to the outer catch, which abandons and deletes the whole archive
                    // instead of skipping that file.
                    FileInputStream fi = new FileInputStream(fileToZip.getAbsolutePath());
                    BufferedInputStream bi = null;
                    try {
                        bi = new BufferedInputStream(fi, BUFFER_SIZE);
                        ZipEntry entry = new ZipEntry(fileToZip.getName());
                        zos.putNextEntry(entry);
                        int count;
                        // One buffer is reused for every file; count holds the number of bytes
                        // actually read, so a short final chunk is written exactly.
                        while ((count = bi.read(data, 0, BUFFER_SIZE)) != -1) {
                            zos.write(data, 0, count);
                        }
                    } catch (IOException e) {
                        // a single unreadable file is skipped, the rest of the archive is still written
                        Log.w(LOG_TAG, "Could not zip file " + fileToZip.getAbsolutePath() + "!", e);
                    } finally {
                        FileUtils.quietCloseStream(bi);
                    }
                }

                // Closing writes the end of the archive; data is set only after this succeeds, so
                // a failure here is still reported as an error.
                zos.close();
                Log.i(LOG_TAG, "Created zip file \"" + outputName + "\"!");
                zippingResponse.data = outputName;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error while zipping file!", e);
                zippingResponse.exception = e;
                // The streams are closed before the partial archive is deleted, so it is no longer
                // being written when it is removed.
                FileUtils.quietCloseStream(zos);
                FileUtils.quietCloseStream(fos);

                deleteFile(outputName);
            } finally {
                FileUtils.quietCloseStream(zos);
                FileUtils.quietCloseStream(fos);
            }
            return zippingResponse;
        }

        @Override
        protected void onPostExecute(ZippingResponse zippingResponse) {

            super.onPostExecute(zippingResponse);
            if (zippingResponse.isError()) {
                zipProcessListener.onErrorZipping(zippingResponse.exception);
            } else {
                zipProcessListener.onSuccessZipping(zippingResponse.data);
            }
        }
    }

    /**
     * Removes the path only if it exists; the result of delete() is not checked.
     */
    private void deleteFile(String filePath) {

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
