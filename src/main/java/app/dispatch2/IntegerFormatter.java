package app.dispatch2;

public final class IntegerFormatter {
    public static int format(Integer value) {
        return value.intValue();
    }
}
