/*
 * Static Java entry points onto Kotlin's collection and iterable extension functions in
 * CollectionsKt, each forwarding its arguments unchanged and returning the library result. The
 * joinTo and joinToString overloads take an int mask and substitute the library defaults for the
 * flagged arguments before forwarding.
 */
package oa;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class g_2 {

    public static List listOf(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static List emptyList() {
        return CollectionsKt.emptyList();
    }

    /**
     * For an empty list this yields -1, since the last index is size minus one.
     */
    public static int getLastIndex(List $receiver) {
        return CollectionsKt.getLastIndex($receiver);
    }

    public static List listOf(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> optimizeReadOnlyList(List<T> $receiver) {
        return CollectionsKt.optimizeReadOnlyList($receiver);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }

    public static int collectionSizeOrDefault(Iterable $receiver, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault($receiver, defaultSize);
    }

    public static boolean addAll(Collection $receiver, Iterable elements) {
        return CollectionsKt.addAll($receiver, elements);
    }

    public static Appendable joinTo(Iterable $receiver, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // mask tells the parameters left at their defaults
        return CollectionsKt.joinTo($receiver, buffer, (mask & 2) != 0 ? ", " : separator, (mask & 4) != 0 ? "" : prefix,
                (mask & 8) != 0 ? "" : postfix, (mask & 16) != 0 ? -1 : limit, (mask & 32) != 0 ? "..." : truncated,
                (mask & 64) != 0 ? null : transform);
    }

    /**
     * Here bit 1 selects the separator, while in joinTo the separator is bit 2. With mask 63 and
     * the list [1, 2, 3], all defaults apply and the result is "1, 2, 3": no prefix or postfix,
     * limit -1 meaning no truncation, and each element's toString.
     */
    public static String joinToString(Iterable $receiver, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // mask tells the parameters left at their defaults
        return CollectionsKt.joinToString($receiver, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    public static Comparable maxOrNull(Iterable $receiver) {
        // The unchecked cast only relabels the type; elements that are not mutually comparable
        // fail when the library compares them, and an empty iterable gives null.
        return CollectionsKt.maxOrNull((Iterable<Comparable>) $receiver);
    }

    public static Object single(Iterable $receiver) {
        return CollectionsKt.single($receiver);
    }

    public static List toList(Iterable $receiver) {
        return CollectionsKt.toList($receiver);
    }

    public static Set toSet(Iterable $receiver) {
        return CollectionsKt.toSet($receiver);
    }

    /**
     * Pairs stop at the shorter input: [1, 2, 3] with [a, b] gives [(1, a), (2, b)].
     */
    public static List zip(Iterable $receiver, Iterable elements) {
        return CollectionsKt.zip($receiver, elements);
    }
}
