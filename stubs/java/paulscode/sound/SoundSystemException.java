/*
 * Stand-in for paulscode.sound.SoundSystemException of the paulscode sound library, which no
 * package registry serves.
 */
package paulscode.sound;

/**
 * Thrown by the sound library's settings and calls.
 */
public class SoundSystemException extends Exception
{
}
