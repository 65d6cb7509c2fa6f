package dalladex.lib;

import java.util.concurrent.atomic.AtomicLong;

public class UploadCounter {
    /**
     * counter can be updated from several threads without locking. value is a plain field.
     */
    public final AtomicLong counter = new AtomicLong(0l); //Value set to zero
    public float value;
}
