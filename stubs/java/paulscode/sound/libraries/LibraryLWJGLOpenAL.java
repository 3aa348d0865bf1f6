/*
 * Stand-in for paulscode.sound.libraries.LibraryLWJGLOpenAL of the paulscode sound library, which
 * no package registry serves. Only a class to name as the library to play through.
 */
package paulscode.sound.libraries;

import paulscode.sound.Library;

/**
 * The sound library that plays through OpenAL.
 */
public class LibraryLWJGLOpenAL extends Library
{
}
