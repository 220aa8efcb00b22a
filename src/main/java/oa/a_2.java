/*
 * Static Java entry points onto Kotlin's array extension functions in ArraysKt; every method hands
 * its arguments straight to the library and returns its result. The overloads that take an int
 * mask resolve omitted arguments themselves before forwarding, so a caller sets bits rather than
 * supplying values.
 */
package oa;

import java.util.List;
import kotlin.collections.ArraysKt;

public final class a_2 {

    public static List asList(Object[] $receiver) {
        return ArraysKt.asList($receiver);
    }

    public static byte[] copyInto(byte[] $receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto($receiver, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * With a 5-element source and mask 12, startIndex becomes 0 and endIndex 5, so the whole
     * source is copied starting at destinationOffset; adding bit 2 also forces the offset to 0.
     */
    public static Object[] copyInto(Object[] $receiver, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        // mask tells the parameters left at their defaults
        return ArraysKt.copyInto($receiver, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? $receiver.length : endIndex);
    }

    public static void fill(Object[] $receiver, Object element, int fromIndex, int toIndex) {
        ArraysKt.fill($receiver, element, fromIndex, toIndex);
    }

    public static void fill(Object[] $receiver, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        // mask tells the parameters left at their defaults
        ArraysKt.fill($receiver, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? $receiver.length : toIndex);
    }

    public static Object first(Object[] $receiver) {
        return ArraysKt.first($receiver);
    }

    public static char single(char[] $receiver) {
        return ArraysKt.single($receiver);
    }

    public static Object single(Object[] $receiver) {
        return ArraysKt.single($receiver);
    }
}
