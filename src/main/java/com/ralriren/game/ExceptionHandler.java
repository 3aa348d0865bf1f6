package com.ralriren.game;

import com.jme.system.GameSettings;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

/**
 * Handles an error nothing else caught: logs it, ends the display, shows the error in a dialog that
 * offers to send a report (an HTTP POST of the error and the log to http://website/errorReportPath)
 * and ends the game.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	protected final TurboJMEGame game;
	protected final String gameName;
	protected final String website;
	protected final String errorReportPath;
	protected final GameSettings settings;
	
	public ExceptionHandler(TurboJMEGame game, String gameName, String website, String errorReportPath, GameSettings settings)
	{
		this.game = game;
		this.gameName = gameName;
		this.website = website;
		this.errorReportPath = errorReportPath;
		this.settings = settings;
	}
	
	public void uncaughtException(Thread t, Throwable e)
	{
		Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, "Uncaught exception in thread " + t.getName(), e);
		// A display left open, in fullscreen above all, would hide the dialog
		game.closeDisplay();
		StringWriter error = new StringWriter();
		e.printStackTrace(new PrintWriter(error));
		if (askToSendReport(getMessage(e)))
		{
			try
			{
				sendReport(error.toString(), readLog());
			}
			catch (IOException sendError)
			{
				Logger.getLogger(ExceptionHandler.class.getName()).severe("Could not send the error report: " + sendError);
			}
		}
		exit();
	}
	
	/** The dialog's text. */
	protected String getMessage(Throwable e)
	{
		return "An error occurred and " + gameName + " has to close:\n" + e + "\n\nDo you want to send an error report?";
	}
	
	/** Shows the dialog; true when the user chooses to send the report. */
	boolean askToSendReport(String message)
	{
		return JOptionPane.showConfirmDialog(null, message, gameName, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION;
	}
	
	void exit()
	{
		System.exit(1);
	}
	
	/**
	 * The log so far: Game logs to log.txt in log.zip in the user content folder, which is complete
	 * once its handler is closed. Empty when there is none.
	 */
	private String readLog()
	{
		if (!SystemFolder.isInited()) return "";
		for (Handler h : Logger.getLogger("").getHandlers())
		{
			h.close();
		}
		File logFile = new File(SystemFolder.getUserCreatedContentFolder(null), "log.zip");
		if (!logFile.exists()) return "";
		try
		{
			ZipFile zip = new ZipFile(logFile);
			try
			{
				return new String(zip.getInputStream(zip.getEntry("log.txt")).readAllBytes(), "UTF-8");
			}
			finally
			{
				zip.close();
			}
		}
		catch (Exception e)
		{
			return "Could not read the log: " + e;
		}
	}
	
	private void sendReport(String error, String log) throws IOException
	{
		String body = "game=" + URLEncoder.encode(gameName, "UTF-8")
				+ "&version=" + URLEncoder.encode(settings.get("version", ""), "UTF-8")
				+ "&build=" + URLEncoder.encode(settings.get("buildNumber", "0"), "UTF-8")
				+ "&error=" + URLEncoder.encode(error, "UTF-8")
				+ "&log=" + URLEncoder.encode(log, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + website + "/" + errorReportPath).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("The server answered " + connection.getResponseCode());
	}
}
