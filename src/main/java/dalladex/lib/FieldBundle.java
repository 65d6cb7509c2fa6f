/*
 * Mutable holder pairing a label and a string value with a count and an enabled flag.
 */
package dalladex.lib;

public class FieldBundle {
    public String label;
    public int count;
    public String value;
    public boolean enabled;

}
