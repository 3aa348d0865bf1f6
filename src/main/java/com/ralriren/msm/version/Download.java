package com.ralriren.msm.version;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches one file over HTTP on a background thread. The caller polls getState until the download
 * has left DOWNLOADING, then reads getData or, on failure, getLastException.
 */
public class Download implements Runnable
{
	public static final int DOWNLOADING = 1;
	public static final int COMPLETE = 2;
	public static final int FAILED = 3;

	private final URL url;
	private volatile int state = DOWNLOADING;
	private byte[] data;
	private Exception lastException;

	private Download(URL url)
	{
		this.url = url;
	}

	/**
	 * Starts downloading the file at the given location relative to base.
	 */
	public static Download startDownload(URL base, String file) throws MalformedURLException
	{
		Download download = new Download(new URL(base, file));
		Thread thread = new Thread(download, "Download " + download.url);
		thread.setDaemon(true);
		thread.start();
		return download;
	}

	public void run()
	{
		try
		{
			InputStream in = url.openStream();
			try
			{
				data = in.readAllBytes();
			}
			finally
			{
				in.close();
			}
			state = COMPLETE;
		}
		catch (Exception e)
		{
			lastException = e;
			state = FAILED;
		}
	}

	/**
	 * @return DOWNLOADING, COMPLETE or FAILED
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * @return the downloaded bytes once the state is COMPLETE, else null
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * @return what made the download fail, null unless the state is FAILED
	 */
	public Exception getLastException()
	{
		return lastException;
	}
}
