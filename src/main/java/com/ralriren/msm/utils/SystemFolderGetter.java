package com.ralriren.msm.utils;

import java.io.File;

/**
 * The game's folders: one folder per kind under the user's home folder, in a folder named after
 * the game. A null name, or the game's own, gives that folder; any other name gives a sub-folder
 * of it with that name. The temporary folder is the game's folder in the system's temporary
 * folder, and any name given is a sub-folder of it.
 */
public class SystemFolderGetter implements com.ralriren.utils.folders.SystemFolderGetter {
	private final String gameName;

	public SystemFolderGetter(String gameName) {
		this.gameName = gameName;
	}

	private String folder(String kind, String name) {
		File folder = new File(new File(System.getProperty("user.home"), gameName), kind);
		if (name != null && !name.equals(gameName)) {
			folder = new File(folder, name);
		}
		return folder.getPath();
	}

	public String getSavegameFolder(String name) {
		return folder("Savegames", name);
	}

	public String getScreenshotFolder(String name) {
		return folder("Screenshots", name);
	}

	public String getUserCreatedContentFolder(String name) {
		return folder("User content", name);
	}

	public String getReplayFolder(String name) {
		return folder("Replays", name);
	}

	public String getTempFolder(String name) {
		return new File(new File(System.getProperty("java.io.tmpdir"), gameName), name == null ? "" : name).getPath();
	}

	public String getApplicationDataFolder(String name) {
		return folder("Application data", name);
	}
}
