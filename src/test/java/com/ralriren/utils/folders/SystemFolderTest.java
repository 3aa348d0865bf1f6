/*
 * Checks that SystemFolder, given a SystemFolderGetter with a game name, creates each of its six
 * folders as a separate directory under the user's home. The test points user.home and
 * java.io.tmpdir at a temporary folder and restores both afterwards, so no real user folders are
 * touched.
 */
package com.ralriren.utils.folders;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemFolderTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The original values are read when the test instance is built and put back after each test.
	 */
	private final String home = System.getProperty("user.home");
	private final String tmpdir = System.getProperty("java.io.tmpdir");

	@After
	public void restore()
	{
		System.setProperty("user.home", home);
		System.setProperty("java.io.tmpdir", tmpdir);
	}

	@Test
	public void eachFolderIsCreatedForTheGame() throws Exception
	{
		// Canonical form, so the prefix check matches the paths SystemFolder returns even if the
		// temporary folder sits behind a symbolic link.
		File root = temp.getRoot().getCanonicalFile();
		System.setProperty("user.home", root.getPath());
		System.setProperty("java.io.tmpdir", new File(root, "tmp").getPath());
		SystemFolder.setFolderFactory(new com.ralriren.msm.utils.SystemFolderGetter("TestGame"));

		// A null name asks for the game's own folder of each kind.
		String[] folders = { SystemFolder.getSavegameFolder(null), SystemFolder.getScreenshotFolder(null),
			SystemFolder.getUserCreatedContentFolder(null), SystemFolder.getReplayFolder(null),
			SystemFolder.getTempFolder(null), SystemFolder.getApplicationDataFolder(null) };
		for (int i = 0; i < folders.length; i++)
		{
			File folder = new File(folders[i]);
			assertTrue(folders[i], folder.isDirectory());
			assertTrue(folders[i], folders[i].startsWith(root.getPath() + File.separator) && folders[i].contains("TestGame"));
			// Each folder is compared with every earlier one, so no two kinds share a directory.
			for (int j = 0; j < i; j++)
				assertFalse(folders[i], folders[i].equals(folders[j]));
		}

		// Another name gives a sub-folder of the game's own
		File ai = new File(SystemFolder.getUserCreatedContentFolder("AI"));
		assertTrue(ai.isDirectory());
		// A named folder is created directly inside the game's own user-created content folder.
		assertEquals(new File(folders[2]), ai.getParentFile());
	}
}
