/*
 * Holds two fixed, ordered arrays of Android attribute resource IDs shared as public constants.
 */
package unnamed;

public abstract class AttrIds {
    public static final int[] firstAttrs =
        {
         2130903714, 2130904149
    };
    public static final int[] secondAttrs = 
        {
         16842931, 2130903729, 2130903730, 2130903731, 2130903780, 2130903790, 2130903791
    };
}
