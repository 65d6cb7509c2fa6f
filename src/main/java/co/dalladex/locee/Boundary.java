package co.dalladex.locee;

/**
 * The area a speed-sign tile covers.
 */
public class Boundary {
}
