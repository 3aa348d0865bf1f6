/*
 * Stand-in for paulscode.sound.SoundSystemConfig of the paulscode sound library, which no package
 * registry serves. Only the members the project calls; it takes the settings and, playing
 * nothing, keeps none.
 */
package paulscode.sound;

/**
 * Static sound library settings: the package sound files are read from, the libraries to try and
 * the codec for each file extension.
 */
public class SoundSystemConfig
{
	public static final int ATTENUATION_NONE = 0;

	public static void setSoundFilesPackage(String pack)
	{
	}

	public static void addLibrary(Class libraryClass) throws SoundSystemException
	{
	}

	public static void setCodec(String extension, Class codecClass) throws SoundSystemException
	{
	}
}
