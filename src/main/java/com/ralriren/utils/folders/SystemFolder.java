/*
 * Resolves per-game folder paths through a pluggable SystemFolderGetter. Unless creation is
 * switched off, it makes each folder on disk before returning its path. setFolderFactory must be
 * called before any getter, and isInited reports whether it has been.
 */
package com.ralriren.utils.folders;

import java.io.File;
import java.util.logging.Logger;

public abstract class SystemFolder {
	private static SystemFolderGetter folderFactory = null;
	private static boolean createFolders = true;
	
	public static String getSavegameFolder(String gameName) {
		return createFolders(folderFactory.getSavegameFolder(gameName));
	}
	
	public static String getScreenshotFolder(String gameName) {
		return createFolders(folderFactory.getScreenshotFolder(gameName));
	}
	
	public static String getUserCreatedContentFolder(String gameName) {
		return createFolders(folderFactory.getUserCreatedContentFolder(gameName));
	}
	
	public static String getReplayFolder(String gameName) {
		return createFolders(folderFactory.getReplayFolder(gameName));
	}
	
	public static String getTempFolder(String gameName) {
		return createFolders(folderFactory.getTempFolder(gameName));
	}
	
	public static String getApplicationDataFolder(String gameName) {
		return createFolders(folderFactory.getApplicationDataFolder(gameName));
	}
	
	public static void setFolderFactory(SystemFolderGetter folderFactory) {
		SystemFolder.folderFactory = folderFactory;
	}
	
	public static void setCreateFolders(boolean createFolders) {
		SystemFolder.createFolders = createFolders;
	}
	
	public static boolean isInited() {
		return folderFactory != null;
	}
	
	/**
	 * A null path passes through unchanged. A failed mkdirs is only logged as severe and the path
	 * is still returned, so the result does not show whether the folder exists.
	 */
	private static String createFolders(String path) {
		if (createFolders && path != null) {
			File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					Logger.getLogger(SystemFolder.class.getCanonicalName()).severe("Could not create folder: " + path);
				}
			}
		}
		return path;
	}
}
