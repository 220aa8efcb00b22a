package oa;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class g_2 {

    public static List a(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static List b() {
        return CollectionsKt.emptyList();
    }

    public static int c(List $receiver) {
        return CollectionsKt.getLastIndex($receiver);
    }

    public static List d(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> e(List<T> $receiver) {
        return CollectionsKt.optimizeReadOnlyList($receiver);
    }

    public static void f() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int g(Iterable $receiver, int element) {
        return CollectionsKt.collectionSizeOrDefault($receiver, element);
    }

    public static boolean h(Collection $receiver, Iterable elements) {
        return CollectionsKt.addAll($receiver, elements);
    }

    public static Appendable j(Iterable $receiver, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // mask tells the parameters left at their defaults
        return CollectionsKt.joinTo($receiver, buffer, (mask & 2) != 0 ? ", " : separator, (mask & 4) != 0 ? "" : prefix,
                (mask & 8) != 0 ? "" : postfix, (mask & 16) != 0 ? -1 : limit, (mask & 32) != 0 ? "..." : truncated,
                (mask & 64) != 0 ? null : transform);
    }

    public static String l(Iterable $receiver, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // mask tells the parameters left at their defaults
        return CollectionsKt.joinToString($receiver, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    public static Comparable m(Iterable $receiver) {
        return CollectionsKt.maxOrNull($receiver);
    }

    public static Object n(Iterable $receiver) {
        return CollectionsKt.single($receiver);
    }

    public static List q(Iterable $receiver) {
        return CollectionsKt.toList($receiver);
    }

    public static Set t(Iterable $receiver) {
        return CollectionsKt.toSet($receiver);
    }

    public static List u(Iterable $receiver, Iterable elements) {
        return CollectionsKt.zip($receiver, elements);
    }
}
