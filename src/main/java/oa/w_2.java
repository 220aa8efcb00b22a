package oa;

import java.util.HashMap;
import java.util.Map;

public final class w_2 extends b0_2 {

    public static int a(int expectedSize) {
        return y_2.a(expectedSize);
    }

    public static Map b(na.l_2 pair) {
        return y_2.b(pair);
    }

    public static HashMap e(na.l_2... pairs) {
        return z_2.e(pairs);
    }

    public static Map i(Iterable $receiver) {
        return z_2.i($receiver);
    }
}
