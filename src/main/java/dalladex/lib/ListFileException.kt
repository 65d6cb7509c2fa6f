/*
 * A bare Exception subtype with no message or cause; callers can tell it apart only by its type.
 */
package dalladex.lib

class ListFileException : Exception()
