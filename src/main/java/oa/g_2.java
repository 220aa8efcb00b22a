package oa;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class g_2 extends q_2 {

    public static List a(Object element) {
        return h_2.a(element);
    }

    public static List b() {
        return i_2.b();
    }

    public static int c(List $receiver) {
        return i_2.c($receiver);
    }

    public static List d(Object... elements) {
        return i_2.d(elements);
    }

    public static List e(List $receiver) {
        return i_2.e($receiver);
    }

    public static void f() {
        i_2.f();
    }

    public static int g(Iterable $receiver, int element) {
        return j_2.g($receiver, element);
    }

    public static boolean h(Collection $receiver, Iterable elements) {
        return n_2.h($receiver, elements);
    }

    public static Appendable j(Iterable $receiver, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, wa.l_2 transform, int mask, Object marker) {
        return q_2.j($receiver, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static String l(Iterable $receiver, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, wa.l_2 transform, int mask, Object marker) {
        return q_2.l($receiver, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Comparable m(Iterable $receiver) {
        return q_2.m($receiver);
    }

    public static Object n(Iterable $receiver) {
        return q_2.n($receiver);
    }

    public static List q(Iterable $receiver) {
        return q_2.q($receiver);
    }

    public static Set t(Iterable $receiver) {
        return q_2.t($receiver);
    }

    public static List u(Iterable $receiver, Iterable elements) {
        return q_2.u($receiver, elements);
    }
}
