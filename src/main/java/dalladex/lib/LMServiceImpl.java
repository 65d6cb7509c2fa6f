/*
 * Concrete LMService taking its DallaDex from DriverMonitor.getDallaDex(this).
 */
package dalladex.lib;

import android.content.Context;

public class LMServiceImpl extends LMService {

    @Override
    public DallaDex createDallaDex(Context context) {
        return DriverMonitor.getDallaDex(this);
    }
}
