/*
 * Stand-in for paulscode.sound.codecs.CodecWav of the paulscode sound library, which no package
 * registry serves. Only a class to name as the codec of ".wav" files.
 */
package paulscode.sound.codecs;

/**
 * Codec for WAV files.
 */
public class CodecWav
{
}
