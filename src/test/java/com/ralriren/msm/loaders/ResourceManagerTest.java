/*
 * Tests the ResourceManager singleton with a DivisionDescriptorLoader reading the shipped "game"
 * folder. The first test checks that a descriptor is parsed with the expected counts and
 * properties and is cached, so loading it again returns the same object. It also checks that a
 * ReloadResources event drops the cached object only while reloading is enabled. The other tests
 * check that a missing name throws IOException and that file lookup searches both classpath
 * folders and absolute folders, filtered by extension. Each loading test registers its own loader
 * on the shared singleton.
 */
package com.ralriren.msm.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.division.DivisionDescriptor;

public class ResourceManagerTest
{
	@Test
	public void loadsShippedDivisionsOnceAndReloadsOnEvent() throws IOException
	{
		ResourceManager rm = ResourceManager.getInstance();
		DivisionDescriptorLoader loader = new DivisionDescriptorLoader();
		loader.addPath("game");
		rm.registerLoader(loader);
		// The type key "divisiondescriptor" chooses the loader, and "arcade_divisions" is the name
		// it looks up.
		DivisionDescriptor d = (DivisionDescriptor) rm.load("divisiondescriptor", "arcade_divisions", null);
		assertEquals(5, d.getNumberOfDivisions());
		assertEquals(11, d.getNumberOfTracks(0));
		assertEquals("andover", d.getTrack(0, 0));
		assertEquals(2, d.getLaps(0, 0));
		assertEquals("meadow", d.getEnvironment(0, null));
		// Track 10 sets challenge to true; track 0 does not set it, so the default "false" comes
		// back.
		assertEquals("true", d.getTrackProperty(0, 10, "challenge", "false"));
		assertEquals("false", d.getTrackProperty(0, 0, "challenge", "false"));
		assertEquals("nitro", d.getTrackProperty(4, 0, "special", null));
		// A second load returns the cached instance.
		assertSame(d, rm.load("divisiondescriptor", "arcade_divisions", null));

		EventManager em = new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml"));
		ResourceManager.setEventManager(em);
		// With reloading disabled the event leaves the cache alone, so the same object comes back.
		rm.setReloadEnabled(false);
		em.fireEvent("ReloadResources");
		assertSame(d, rm.load("divisiondescriptor", "arcade_divisions", null));
		rm.setReloadEnabled(true);
		em.fireEvent("ReloadResources");
		// After an enabled reload a new descriptor is built.
		assertNotSame(d, rm.load("divisiondescriptor", "arcade_divisions", null));
	}

	@Test(expected = IOException.class)
	public void unknownNameThrows() throws IOException
	{
		DivisionDescriptorLoader loader = new DivisionDescriptorLoader();
		loader.addPath("game");
		ResourceManager.getInstance().registerLoader(loader);
		// No file of that name exists under "game", so load throws IOException.
		ResourceManager.getInstance().load("divisiondescriptor", "no_such_divisions", null);
	}

	@Test
	public void findsFilesOnClasspathAndInAbsoluteFolders() throws IOException
	{
		// Names are returned without their extension.
		assertArrayEquals(new String[] { "canyon", "desert", "forest", "meadow", "night" },
				ResourceManager.findAllFiles(new String[] { "environments/backgrounds" }, new String[] { "xml" }));
		File folder = Files.createTempDirectory("skins").toFile();
		new File(folder, "skin1.png").createNewFile();
		new File(folder, "notes.txt").createNewFile();
		// notes.txt is skipped because txt is not a listed extension, and skin1.png comes back as
		// "skin1".
		String[] found = ResourceManager.findAllFiles(new String[] { folder.getPath() }, new String[] { "png", "tga" });
		assertEquals("[skin1]", Arrays.toString(found));
		// Both folders and both extensions are tried, and the absolute folder's skin1.png is
		// returned as a file URL.
		assertEquals(new File(folder, "skin1.png").toURI().toURL(),
				ResourceManager.findUrl("skin1", new String[] { "game", folder.getPath() }, new String[] { "tga", "png" }));
	}
}
