/*
 * Stand-in for paulscode.sound.Library of the paulscode sound library, which no package registry
 * serves. In that library the base Library is the silent one; here it is only a class to name.
 */
package paulscode.sound;

/**
 * The silent sound library.
 */
public class Library
{
}
