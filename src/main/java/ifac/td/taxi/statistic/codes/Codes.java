package ifac.td.taxi.statistic.codes;

/**
 * Holds a count and a level. The public CODE constants are shared values, independent of any
 * instance.
 */
public class Codes {
    private static final int DEFAULT_LEVEL = 0;
    public static final int CODE_A = 86; // ASCII VALUE OF 'V'
    public static final int CODE_B = 68; // ASCII VALUE OF 'D'
    public static final int CODE_C = 85; // ASCII VALUE OF 'U'
    public static final int CODE_D = 67; // ASCII VALUE OF 'C'
    public static final int CODE_E = 65; // ASCII VALUE OF 'A'
    public static final int CODE_F = 105; // ASCII VALUE OF 'i'
    private int level;
    private int count;

    /**
     * With only a count given, the level starts at DEFAULT_LEVEL, which is 0.
     */
    public Codes(int count) {
        this.count = count;
        this.level = DEFAULT_LEVEL;
    }

    public Codes(int count, int level) {
        this.count = count;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }
}
