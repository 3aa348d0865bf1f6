/*
 * Stand-in for paulscode.sound.libraries.LibraryJavaSound of the paulscode sound library, which no
 * package registry serves. Only a class to name as the library to play through.
 */
package paulscode.sound.libraries;

import paulscode.sound.Library;

/**
 * The sound library that plays through Java Sound.
 */
public class LibraryJavaSound extends Library
{
}
