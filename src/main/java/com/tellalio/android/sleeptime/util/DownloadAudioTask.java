/*
 * Downloads one audio file in the background from the URL given to the constructor into the app's
 * audio folder under the track name. It reports percent progress when the server states a length.
 * The exception that stopped the download is returned as the task result, or null on success, and
 * the optional subject is completed in either case.
 */
package com.tellalio.android.sleeptime.util;

import android.os.AsyncTask;

import com.tellalio.android.argus.utils.FileUtils;

import io.reactivex.subjects.CompletableSubject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAudioTask extends AsyncTask<String, Integer, Exception>
{
	private final String audioTrack;
	private final String path;
	private final CompletableSubject onFinish;

	public DownloadAudioTask(String audioTrack, String path)
	{
		this(audioTrack,path,null);
	}
	public DownloadAudioTask(String audioTrack, String path,CompletableSubject onFinish)
	{
		this.audioTrack = audioTrack;
		this.path = path;
		this.onFinish = onFinish;
	}
	@Override
	protected Exception doInBackground(String... sUrl) {
		int count;
		long lenghtOfFile;
		long total = 0;
		Exception result = null;
		BufferedInputStream input = null;
		OutputStream output = null;
		File file = null;
		File dir = null;
		try {
			final String dirPath = FileUtils.getSTAudioPath();
			dir = new File(dirPath);
			file = new File(dir, audioTrack);
			if(!dir.exists())
			{
				dir.mkdir();
			}
			URL url = new URL(path);
			URLConnection connection = url.openConnection();
			connection.connect();
			lenghtOfFile = connection.getContentLength();
			input = new BufferedInputStream(url.openStream(), 8192);
			output = new FileOutputStream(file);

			byte data[] = new byte[1024];

			while ((count = input.read(data)) != -1) {
				total += count;
				if (lenghtOfFile > 0) {
					// Example: 512,000 of 1,024,000 bytes read gives 50; with no declared length
					// (zero or -1) no progress is sent.
					publishProgress((int) ((total * 100) / lenghtOfFile));
				}
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			result = e;
			e.printStackTrace();
			// A partial file is deleted only when its output stream was opened; failures before
			// that leave nothing to remove.
			if (output != null) {
				FileUtils.quietCloseStream(output);
				file.delete();
			}
		}
		finally
		{
			if(onFinish!= null)
			{
				onFinish.onComplete();
			}
			FileUtils.quietCloseStream(output);
			FileUtils.quietCloseStream(input);
		}
		return result;
	}


}
