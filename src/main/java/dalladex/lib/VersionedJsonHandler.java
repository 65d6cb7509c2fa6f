package dalladex.lib;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One change to a message's JSON form, introduced at getVersion(). MessageLogger runs it to move a
 * message between a peer older than that version and this side.
 */
public interface VersionedJsonHandler {

    /** The API version that introduced the change. */
    int getVersion();

    /** The message it applies to, as a class name ("Connect") or a method name ("connect"). */
    String getMessageName();

    /** Brings a node written by an older peer up to the current form (in place). */
    void upgrade(JsonNode node);

    /** Brings a node of the current form down to what an older peer expects (in place). */
    void downgrade(JsonNode node);
}
