/*
 * Checks that PrintOpponentTimes prints one line per track of the arcade divisions, holding the
 * finish time of that track's AI replay and the quoted track name. The test builds the expected
 * lines itself from the same division descriptor and replay files, then compares them in order
 * with the captured standard output. Its printed helper is package-private and static, so other
 * tests in the package also use it to capture output.
 */
package com.ralriren.utils;

import static org.junit.Assert.assertEquals;

import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.utils.TimeFunctions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PrintOpponentTimesTest
{
	/** What run prints to System.out. */
	static String printed(Runnable run)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush is on, so everything printed during the run reaches the buffer before it is
		// read.
		System.setOut(new PrintStream(out, true));
		try
		{
			run.run();
		}
		finally
		{
			// The finally block puts the real System.out back even when the run throws, so later
			// tests still print normally.
			System.setOut(stdout);
		}
		return out.toString();
	}

	/** One line per track of the arcade divisions: the finish time of its AI replay, then its name. */
	@Test
	public void printsEachTracksAIFinishTime() throws Exception
	{
		String printed = printed(() -> PrintOpponentTimes.main(new String[0]));

		// Loads the same descriptor the tool reads, so the expected lines follow its division and
		// track order.
		DivisionDescriptor dd = new DivisionDescriptorLoader().load(ResourceManager.findUrl("game/arcade_divisions.txt"), null);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < dd.getNumberOfDivisions(); i++)
			for (int j = 0; j < dd.getNumberOfTracks(i); j++)
			{
				String track = dd.getTrack(i, j);
				float time = new ReplayAILoader().load(ResourceManager.findUrl("tracks/replays/" + track + ".msmai"), null)
						.getOpponentReplay().getBikeResult().getPassedFinishlineAtTime();
				// Matches the tool's format: the time in minutes, seconds and hundredths, a space,
				// then the track name in double quotes.
				expected.add(TimeFunctions.getMinSecHundredths(time) + " \"" + track + "\"");
			}
		// String.split drops trailing empty strings, so the newline after the last line adds no
		// extra element.
		assertEquals(expected, Arrays.asList(printed.split(System.lineSeparator())));
	}
}
