/*
 * Downloads a program audio zip archive in the background, streams it into the program cache
 * directory while showing percentages on a progress bar and text supplied by the caller, then
 * unpacks it into the audio directory and finishes the calling activity with a boolean result
 * extra. The task takes one pair of URL and IDownloadHandler; doInBackground stores it in the data
 * and handler fields, which the UI-thread callbacks later read. The shared status field decides
 * the branch taken after the download ends.
 */
package com.tellalio.android.argus.workoutplan.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.util.Pair;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.workoutplan.common.Decompress;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadUtils {

    /**
     * Carries the final status, one of the task constants, and the downloaded file, which is null
     * when the device was offline or the download threw.
     */
    public static class Result {
        int DownloadStatus;
        File file;
        Result(int status,File file){
            this.DownloadStatus = status;
            this.file =file;
        }
    }

    public static class DownloadProgramAudioTask extends AsyncTask<Pair<String,  IDownloadHandler>, Integer, Result> {


        private static final String PROGRAM_AUDIO = "program_audio.zip";
        public static final  int COMPLETE = 1;
        public static final int DOWNLOADING = 0;
        public static final int CANCELLED = -1;
        public static final int NO_CONNECTION = -2;

        private static final String RESULT ="result";
        /**
         * Written by the background loop and by onCancelled; the loop keeps reading only while it
         * stays DOWNLOADING.
         */
        private int status = DOWNLOADING;
        private FileOutputStream out;
        Pair<String, IDownloadHandler> data;
        IDownloadHandler handler;
        private double fileSize =0;
        private double downloaded =0;

        /**
         * When a task is cancelled, AsyncTask calls this instead of onPostExecute, so it closes
         * the activity itself and reports true, the same as the CANCELLED branch below.
         */
        @Override
        protected void onCancelled() {
            status = CANCELLED;
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT,true);
            this.data.second.getActivity().setResult(Activity.RESULT_OK,returnIntent);
            this.data.second.getActivity().finish();
            super.onCancelled();
        }

        public File getDestinationFile(){
            String programPath = WorkoutPlanCache.getProgramPath();
            // The stream is opened with append false, so an earlier archive at this path is
            // overwritten.
            return new File(programPath, PROGRAM_AUDIO);
        }

        @Override
        protected Result doInBackground(Pair<String,  IDownloadHandler>... pairs) {
            data = pairs[0];
            handler =data.second;
            File destFile = null;

            Downloader.Response response = null;


            InputStream input = null;


            try {

                // When offline nothing is written and status stays DOWNLOADING, so onPostExecute
                // takes its last branch and reports false.
                if(InternetReachabilityManager.isOnline()){
                    destFile = getDestinationFile();

                    response = Utils.getResponse(data.first);

                    out = new FileOutputStream(destFile, false);
                    // Inside this block the name data means this buffer, which hides the pair
                    // field of the same name.
                    byte data[] = new byte[2048];
                    fileSize = response.getContentLength();

                    downloaded=0;

                    input = response.getInputStream();

                    while (status == DOWNLOADING) {
                        int count = input.read(data, 0, 2048);
                        // A read of zero or less is taken as end of stream, and the bar is pushed
                        // to 100 even if the content length was unknown.
                        if (count <= 0) {
                            publishProgress(100);
                            break;
                        }
                        if(isCancelled())
                            break;
                        out.write(data, 0, count);
                        downloaded += count;
                        // With a known length the percent is derived from bytes so far, for
                        // example 512000 of 1024000 gives 50; a length of zero or less skips
                        // intermediate updates.
                        if (fileSize > 0)
                            publishProgress((int) ((downloaded / fileSize) * 100));

                    }

                    // The check keeps a status already set to something other than DOWNLOADING.
                    if (status == DOWNLOADING) {
                        status = COMPLETE;
                    }

                }

            }catch (Exception ignored){
                // a failed download leaves no partial file and reports no file
                if (destFile != null && destFile.exists())
                    destFile.delete();
                destFile = null;
            }finally {
                FileUtils.quietCloseStream(input);

                FileUtils.quietCloseStream(out);
            }

            return new Result(status, destFile);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            this.data.second.getProgressBar().setProgress(values[0]);
            // The format prints a value of 42 as "(42)%".
            this.data.second.getProgressText().setText(String.format("(%d)%%", values[0]));
        }

        @Override
        protected void onPostExecute(final Result result) {
            // Only a completed download is unpacked; the archive is then removed in both the
            // success and the error callback, and the boolean extra tells the caller which one
            // happened.
            if (result.DownloadStatus == COMPLETE) {
                this.data.second.getProgressText().setText("Decompressing Files ...");

                String outputDirPath = WorkoutPlanCache.getProgramAudioPath();

                Decompress decompress = new Decompress(result.file.getAbsolutePath(), outputDirPath + "/");

                decompress.setZipListerner(new Decompress.IZip() {

                    @Override
                    public void zip_onSuccess() {
                        result.file.delete();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(RESULT,true);
                        data.second.getActivity().setResult(Activity.RESULT_OK,returnIntent);
                        data.second.getActivity().finish();
                    }

                    @Override
                    public void zip_onError(Exception e) {
                        result.file.delete();
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(RESULT,false);
                        data.second.getActivity().setResult(Activity.RESULT_OK,returnIntent);
                        data.second.getActivity().finish();
                    }

                    @Override
                    public void zip_onProgress(int value) {
                        data.second.getProgressBar().setProgress(value);
                        // The percent is value over the bar maximum set in zip_onStart, for
                        // example 30 of 120 gives 25.
                        data.second.getProgressText().setText(String.format("(%d)%%", Math.round((value / (float)data.second.getProgressBar().getMax())*100)));
                    }

                    @Override
                    public void zip_onStart(int max) {
                        data.second.getProgressBar().setMax(max);
                    }
                });

                decompress.unzip();
            }
            else if(result.DownloadStatus == CANCELLED){
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT,true);
                this.data.second.getActivity().setResult(Activity.RESULT_OK,returnIntent);
                this.data.second.getActivity().finish();
            }else{
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT,false);
                this.data.second.getActivity().setResult(Activity.RESULT_OK,returnIntent);
                this.data.second.getActivity().finish();
            }
        }
    }


}
