package oa;

import java.util.List;

public final class a_2 extends e_2 {

    public static List a(Object[] $receiver) {
        return d_2.a($receiver);
    }

    public static byte[] b(byte[] $receiver, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return d_2.b($receiver, destination, destinationOffset, startIndex, endIndex);
    }

    public static Object[] d(Object[] $receiver, Object[] destination, int destinationOffset, int startIndex, int endIndex, int newSize, Object defaultValue) {
        return d_2.d($receiver, destination, destinationOffset, startIndex, endIndex, newSize, defaultValue);
    }

    public static void e(Object[] $receiver, Object element, int fromIndex, int toIndex) {
        d_2.e($receiver, element, fromIndex, toIndex);
    }

    public static void f(Object[] $receiver, Object dst, int fromIndex, int toIndex, int startIndex, Object defaultValue) {
        d_2.f($receiver, dst, fromIndex, toIndex, startIndex, defaultValue);
    }

    public static Object g(Object[] $receiver) {
        return e_2.g($receiver);
    }

    public static char h(char[] $receiver) {
        return e_2.h($receiver);
    }

    public static Object i(Object[] $receiver) {
        return e_2.i($receiver);
    }
}
