/*
 * Connects the HTTP server base to a DallaDex. Its context feeds the base constructor, and each
 * stored upload runs the DallaDex pending task.
 */
package dalladex.lib;

import java.util.List;

public abstract class LMNanoServer extends LMNanoServerBase {

    public final DallaDex dallaDex;

    public LMNanoServer(int dsPort, int serverMigrationVersion, List<VersionedJsonHandler> serverMigrations, DallaDex dallaDex) {
        super(dsPort, serverMigrationVersion, serverMigrations, dallaDex.getContext());
        this.dallaDex = dallaDex;
    }

    @Override
    public void tasksOnFileReceived(LMFileInfo[] lmFileInfo) {
        dallaDex.pendingTask.execute(null);
    }
}
