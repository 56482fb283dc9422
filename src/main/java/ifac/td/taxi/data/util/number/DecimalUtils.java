package ifac.td.taxi.data.util.number;

public final class DecimalUtils {

    private static final int[] POWERS_OF_TEN = {1, 10, 100, 1000,
            10000, 100000,
            1000000,
            10000000};

    private DecimalUtils() {}

    public static double toDecimal(int value, int decimals) {
        return scaleDown(value, decimals);
    }

    // Treats the last "places" digits of value as its fractional part.
    private static double scaleDown(int value, int places) {
        return value / POWERS_OF_TEN[places] + (value % POWERS_OF_TEN[places]) / (double)POWERS_OF_TEN[places];
    }

}
