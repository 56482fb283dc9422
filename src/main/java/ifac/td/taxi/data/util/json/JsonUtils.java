package ifac.td.taxi.data.util.json;

import com.b.a.f;

public class JsonUtils {

    /**
     * One shared instance, created once when the class loads, serves every call.
     */
    private static final f GSON;

    static {
        GSON = new f();
    }

    private JsonUtils() {}

    public static final String toJson(Object o) {
        return GSON.b(o);
    }

}
