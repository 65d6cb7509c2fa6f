package dalladex.lib;

import android.content.Context;

/**
 * Holds an Android {@link Context}.
 */
public class ContextHolder {

  /** Android context */
  public final Context context;

  /**
   * The context is kept as given; nothing here checks it for null.
   */
  public ContextHolder(Context context) {
    this.context = context;
  }
}
