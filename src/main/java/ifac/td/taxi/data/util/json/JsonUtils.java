/*
 * Serializes any object to JSON through one shared, default-configured Gson instance.
 */
package ifac.td.taxi.data.util.json;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson GSON;

    static {
        GSON = new Gson();
    }

    private JsonUtils() {}

    public static final String toJson(Object o) {
        return GSON.toJson(o);
    }

}
