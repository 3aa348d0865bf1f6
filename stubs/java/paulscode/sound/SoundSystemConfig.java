/*
 * Stand-in for paulscode.sound.SoundSystemConfig of the paulscode sound library, which no package
 * registry serves. Only the members the project calls; it keeps the settings it is given.
 */
package paulscode.sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static sound library settings: the package sound files are read from, the libraries to try and
 * the codec for each file extension.
 */
public class SoundSystemConfig
{
	public static final int ATTENUATION_NONE = 0;

	private static String soundFilesPackage = "Sounds/";
	private static List<Class> libraries = new ArrayList<Class>();
	private static Map<String, Class> codecs = new HashMap<String, Class>();

	public static void setSoundFilesPackage(String pack)
	{
		soundFilesPackage = pack;
	}

	public static void addLibrary(Class libraryClass) throws SoundSystemException
	{
		libraries.add(libraryClass);
	}

	public static void setCodec(String extension, Class codecClass) throws SoundSystemException
	{
		codecs.put(extension.toLowerCase(), codecClass);
	}
}
