/*
 * Static helpers for copying one stream into another, fetching URLs through a lazily created
 * TellalioDownloader shared by getResponse and getStream, and checking whether the program audio
 * directory has been filled.
 */
package com.tellalio.android.argus.workoutplan.common;

import android.net.Uri;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static final String LOG_TAG = "Utils";
    private static final int DEFAULT_DIRECTORY_FILE_COUNT = 100;
    private static TellalioDownloader downloader;

    /**
     * Copies in 1 KB chunks until read returns -1 and returns the byte count; an exception is
     * logged and the count so far is returned, and neither stream is closed here.
     */
    public static int copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        int totalBytesCount = 0;
        try
        {
            byte[] bytes = new byte[buffer_size];
            for(;;)
            {
                //Read bytes from input stream
                int count = is.read(bytes, 0, buffer_size);
                if(count == -1)
                    break;
                //Write bytes to output stream
                os.write(bytes, 0, count);
                totalBytesCount+=count;
            }
        }
        catch(Exception ex){
            Log.e(LOG_TAG,ex);
        }
        return totalBytesCount;
    }

    /**
     * Created from AppContextProvider's context on first use and reused for every later request.
     */
    private static TellalioDownloader getOKHttpDownloader() {
        if (downloader == null) {
            downloader = new TellalioDownloader(AppContextProvider.getContext());
        }

        return downloader;
    }

    public static Downloader.Response getResponse(String url) throws IOException {
        return getOKHttpDownloader().load(Uri.parse(url), 0);
    }


    public static InputStream getStream(String url) throws IOException {
        Downloader.Response response = Utils.getResponse(url);
        return response.getInputStream();
    }

    public static boolean isDirFilesExist() {
        String filePath = WorkoutPlanCache.getProgramAudioPath();
        File directory = new File(filePath);
        boolean isDirExist = false;
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // The directory counts as filled only with more than 100 entries, so exactly 100
            // returns false; listFiles returns null when the directory cannot be read.
            if (files != null && files.length > DEFAULT_DIRECTORY_FILE_COUNT) {
                isDirExist = true;
            }
        }
        return isDirExist;
    }
}
