package dalladex.lib;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instances. GSON_SMALL writes compact JSON without nulls.
 */
public class GsonWrapper {
    public static final Gson GSON_SMALL = new GsonBuilder().create();
}
