package app.net.playlist;

public class rtt {
    // Rounds down to the nearest multiple of 28
    public static Integer r(Integer value) {
        // Java % keeps the sign, so negative values round toward zero. For example, 60 gives 56,
        // -5 gives 0, and null throws on unboxing.
        return value - value % 28;
    }
}
