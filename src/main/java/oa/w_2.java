/*
 * Static Java entry points onto Kotlin's map helpers in MapsKt, forwarding arguments and returning
 * the library's maps and capacity value.
 */
package oa;

import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class w_2 {

    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static Map mapOf(Pair pair) {
        return MapsKt.mapOf(pair);
    }

    public static HashMap hashMapOf(Pair... pairs) {
        return MapsKt.hashMapOf(pairs);
    }

    public static Map toMap(Iterable $receiver) {
        return MapsKt.toMap($receiver);
    }
}
