package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs the JSON messages exchanged with a peer and migrates them in place when the peer's API
 * version differs, through the VersionedJsonHandlers it was given.
 */
public class MessageLogger {
    private final Context context;
    private final List<VersionedJsonHandler> handlers;

    public MessageLogger(Context context, List<VersionedJsonHandler> handlers) {
        this.context = context;
        this.handlers = handlers == null ? new ArrayList<>() : handlers;
    }

    /** An outgoing request: migrated down from ownVersion to peerVersion. */
    public void logRequest(int ownVersion, int peerVersion, String method, JsonNode node) {
        migrate(ownVersion, peerVersion, method, node, false);
    }

    /** An incoming response: migrated up from peerVersion to ownVersion. */
    public void logResponse(int ownVersion, int peerVersion, String method, JsonNode node) {
        migrate(ownVersion, peerVersion, method, node, true);
    }

    /** An incoming request on the server side. */
    public void migrateRequest(int ownVersion, int peerVersion, String className, JsonNode node) {
        migrate(ownVersion, peerVersion, className, node, true);
    }

    /** An outgoing response on the server side. */
    public void migrateResponse(int ownVersion, int peerVersion, String className, JsonNode node) {
        migrate(ownVersion, peerVersion, className, node, false);
    }

    private void migrate(int ownVersion, int peerVersion, String name, JsonNode node, boolean upgrade) {
        if (node == null || name == null || peerVersion >= ownVersion) {
            return;
        }
        List<VersionedJsonHandler> matching = new ArrayList<>();
        for (VersionedJsonHandler handler : handlers) {
            int version = handler.getVersion();
            if (version > peerVersion && version <= ownVersion
                    && name.equalsIgnoreCase(handler.getMessageName())) {
                matching.add(handler);
            }
        }
        if (matching.isEmpty()) {
            return;
        }
        // Upgrades run oldest change first, downgrades newest first.
        Collections.sort(matching, (a, b) -> Integer.compare(a.getVersion(), b.getVersion()));
        if (!upgrade) {
            Collections.reverse(matching);
        }
        for (VersionedJsonHandler handler : matching) {
            if (upgrade) {
                handler.upgrade(node);
            } else {
                handler.downgrade(node);
            }
        }
        LMLogger.getInstance(context).logMessage("MessageLogger", upgrade ? "upgrade" : "downgrade",
                name + " migrated between versions " + peerVersion + " and " + ownVersion
                        + " by " + matching.size() + " handler(s)", 2);
    }
}
