/*
 * Parses a JSON object string and copies each top-level key into an Android Bundle, choosing the
 * put method by the value's exact runtime class. A value whose class matches no branch, such as a
 * nested object or JSONObject.NULL, leaves its key out of the bundle.
 */
package dalladex.lib;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBundleConverter {
  public static Bundle jsonToBundle(String jsonString) throws JSONException {
    // Throws JSONException when the text is not a JSON object, before any bundle exists.
    JSONObject jsonObject = new JSONObject(jsonString);
    Bundle bundle = new Bundle();
    Iterator iter = jsonObject.keys();
    while(iter.hasNext()){
      String key = (String)iter.next();
      Object value = jsonObject.get(key);
      if(value == null){
        continue;
      }
      // Each test uses exact class equality, so a subclass never matches.
      if (value.getClass() == String.class) {
        bundle.putString(key, (String)value);
      }
      if (value.getClass() == Boolean.class) {
        bundle.putBoolean(key, (boolean) value);
      }
      if (value.getClass() == Integer.class) {
        bundle.putInt(key, (int) value);
      }
      if (value.getClass() == Long.class) {
        bundle.putLong(key, (long) value);
      }
      if (value.getClass() == Double.class || value.getClass() == Float.class) {
        bundle.putDouble(key, (double) value);
      }
      if(value.getClass() == ArrayList.class) {
        bundle.putSerializable(key, ((ArrayList)value).toArray());
      }

    }
    return bundle;
  }
}
