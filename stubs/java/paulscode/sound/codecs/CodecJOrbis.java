/*
 * Stand-in for paulscode.sound.codecs.CodecJOrbis of the paulscode sound library, which no package
 * registry serves. Only a class to name as the codec of ".ogg" files.
 */
package paulscode.sound.codecs;

/**
 * Codec for Ogg Vorbis files.
 */
public class CodecJOrbis
{
}
