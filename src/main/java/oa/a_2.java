package oa;

import java.util.List;
import kotlin.collections.ArraysKt;

public final class a_2 {

    public static List a(Object[] $receiver) {
        return ArraysKt.asList($receiver);
    }

    public static byte[] b(byte[] $receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto($receiver, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] d(Object[] $receiver, Object[] destination, int destinationOffset, int startIndex, int endIndex, int newSize, Object defaultValue) {
        // newSize is the mask of the parameters left at their defaults
        return ArraysKt.copyInto($receiver, destination, (newSize & 2) != 0 ? 0 : destinationOffset, (newSize & 4) != 0 ? 0 : startIndex, (newSize & 8) != 0 ? $receiver.length : endIndex);
    }

    public static void e(Object[] $receiver, Object element, int fromIndex, int toIndex) {
        ArraysKt.fill($receiver, element, fromIndex, toIndex);
    }

    public static void f(Object[] $receiver, Object dst, int fromIndex, int toIndex, int startIndex, Object defaultValue) {
        // startIndex is the mask of the parameters left at their defaults
        ArraysKt.fill($receiver, dst, (startIndex & 2) != 0 ? 0 : fromIndex, (startIndex & 4) != 0 ? $receiver.length : toIndex);
    }

    public static Object g(Object[] $receiver) {
        return ArraysKt.first($receiver);
    }

    public static char h(char[] $receiver) {
        return ArraysKt.single($receiver);
    }

    public static Object i(Object[] $receiver) {
        return ArraysKt.single($receiver);
    }
}
