package com.ralriren.utils.folders;

/**
 * Knows where a game keeps each kind of folder on this system. SystemFolder asks it and creates
 * the folders it names.
 */
public interface SystemFolderGetter {
	public String getSavegameFolder(String gameName);

	public String getScreenshotFolder(String gameName);

	public String getUserCreatedContentFolder(String gameName);

	public String getReplayFolder(String gameName);

	public String getTempFolder(String gameName);

	public String getApplicationDataFolder(String gameName);
}
