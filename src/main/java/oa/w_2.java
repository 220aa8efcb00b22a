package oa;

import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class w_2 {

    public static int a(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static Map b(Pair pair) {
        return MapsKt.mapOf(pair);
    }

    public static HashMap e(Pair... pairs) {
        return MapsKt.hashMapOf(pairs);
    }

    public static Map i(Iterable $receiver) {
        return MapsKt.toMap($receiver);
    }
}
