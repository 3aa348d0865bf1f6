/*
 * Tests Track1D in two ways. A track loaded by TrackLoader from a small text file must keep its
 * heights, features, start, finish and heights between samples through a binary export and import.
 * A hand-built track's collision structure must stop a vertical segment at the ground and give the
 * slope's normal.
 */
package com.ralriren.msm.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.loaders.TrackLoader;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.utils.math.Vector3d;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Track1DTest
{
	@Test
	public void textTrackSurvivesBinaryExportAndImport() throws Exception
	{
		File txt = File.createTempFile("track", ".txt");
		txt.deleteOnExit();
		// Each line gives a height with an optional feature; the comment line and the blank line
		// are skipped, and a missing feature reads as 0.
		Files.write(txt.toPath(), "# height feature\n0\n0 1\n100\n200\n\n100 2\n0\n".getBytes("UTF-8"));
		Track1D track = new TrackLoader().load(txt.toURI().toURL(), null);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryExporter.getInstance().save(track, out);
		Track1D copy = (Track1D) BinaryImporter.getInstance().load(new ByteArrayInputStream(out.toByteArray()));

		assertArrayEquals(new int[] { 0, 0, 100, 200, 100, 0 }, copy.getOriginalHeightMap().getHeightMap());
		assertArrayEquals(new int[] { 0, 1, 0, 0, 2, 0 }, copy.getOriginalFeatureMap().getHeightMap());
		// With samples half a metre apart and heights in hundredths of a metre, as the second test
		// also implies, features 1 and 2 at indices 1 and 4 give start 0.5 and finish 2.0. Height
		// at x 1.25 is midway between 1 and 2 m, so 1.5.
		assertEquals(0.5, copy.getStartX(), 0);
		assertEquals(2.0, copy.getFinishX(), 0);
		assertEquals(1.5, copy.getHeightAt(1.25), 1e-9);
	}

	@Test
	public void segmentStopsAtTheGroundWithItsNormal()
	{
		// ground rising 1 m per metre from x = 0
		Track1D track = new Track1D(new com.ralriren.terrain.ImageHeightMap(new int[] { 0, 50, 100, 150 }), new com.ralriren.terrain.ImageHeightMap(new int[4]));
		IntersectionResult result = new IntersectionResult();
		// The segment drops at x 1 from y 5 to y -5 and meets the 45° ground at y 1; the surface
		// normal points up and to the left.
		assertTrue(track.getCollisionStructure().intersectSegment(new Vector3d(1, 5, 0), new Vector3d(1, -5, 0), result));
		assertEquals(1, result.point.y, 1e-9);
		assertEquals(-Math.sqrt(0.5), result.normal.x, 1e-9);
		assertEquals(Math.sqrt(0.5), result.normal.y, 1e-9);
	}
}
