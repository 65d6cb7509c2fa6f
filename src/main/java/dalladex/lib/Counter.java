/*
 * Holds one mutable public int count, which starts at zero.
 */
package dalladex.lib;

public class Counter {
    public int count;
}
