package app.dispatch2;

public final class IntegerUnboxer {
    public static int intValue(Integer value) {
        return value.intValue();
    }
}
