package com.ralriren.utils;

import static org.junit.Assert.*;

import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.utils.folders.SystemFolder;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class EditProfileTest
{
	/** The saved "KermitDemo" then holds what the tool prints last: division 0 open, its tracks unlocked, all but 10 accomplished. */
	@Test
	public void savedProfileHoldsTheEditItPrints() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("editprofile").toString());
		// As the README makes the profile without the game, in the folder the tool names
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/ralriren/utils/EditProfile.java")));
		SystemFolder.setFolderFactory(new SystemFolderGetter(source.replaceAll("(?s).*SystemFolderGetter\\(\"([^\"]*)\".*", "$1")));
		new Profile("KermitDemo", Difficulty.Arcade).save();

		String printed = PrintOpponentTimesTest.printed(() -> EditProfile.main(new String[0]));
		Profile saved = Profile.findProfile("KermitDemo");
		assertTrue(printed, printed.endsWith(saved + System.lineSeparator()));
		ProgressData.Division first = saved.getData(Difficulty.Arcade).getProgressData().getDivisions()[0];
		assertTrue(first.isUnlocked());
		assertFalse(first.isAccomplished());
		for (ProgressData.Division.Track track : first.getTracks())
		{
			assertTrue(track.isUnlocked());
			assertEquals(track.toString(), track.getIndex() != 10, track.isAccomplished());
		}
	}
}
