/*
 * Stand-in for the Cognito sign-in service (a service not rebuilt here).
 * Keeps the users, their attributes and the name of the signed-in user in one JSON file:
 * the path in the system property "auth.stub.file" if set, else
 * <context.getFilesDir()>/auth-stub-users.json. Format:
 *   {"signedIn":"driver1",
 *    "users":{"driver1":{"attributes":{"sub":"...","name":"...","email":"...",
 *                                      "custom:app_metadata":"{...}","custom:user_metadata":"{...}"}}}}
 * Attribute values are strings; a JSON object written by hand as a value is read as its text.
 */
package com.amplifyframework.auth.cognito;

import android.content.Context;

import com.amplifyframework.auth.AuthException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads and writes the stand-in's user file. Every call reads the file afresh. */
public final class AuthStubUserStore {
    public static final String FILE_PROPERTY = "auth.stub.file";
    public static final String USER_PROPERTY = "auth.stub.user";
    public static final String FILE_NAME = "auth-stub-users.json";

    // One lock for all instances: Amplify may be given a new plugin on each configure.
    private static final Object LOCK = new Object();

    private volatile Context context;

    void setContext(Context context) {
        this.context = context;
    }

    /** The file in use: the system property if set, else files dir of the configured context. */
    public File file() throws AuthException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path != null && !path.isEmpty()) {
            return new File(path);
        }
        Context current = context;
        if (current == null) {
            throw new AuthException("The sign-in stand-in has no file: it is not configured.",
                    "Configure Amplify first, or set the system property " + FILE_PROPERTY + ".");
        }
        return new File(current.getFilesDir(), FILE_NAME);
    }

    /** Signs in the user named by the system property, else the first user. Returns the name. */
    public String signIn() throws AuthException {
        synchronized (LOCK) {
            JSONObject root = read();
            JSONObject users = root.optJSONObject("users");
            String wanted = System.getProperty(USER_PROPERTY);
            String user = null;
            if (wanted != null && !wanted.isEmpty()) {
                if (users != null && users.has(wanted)) {
                    user = wanted;
                }
            } else if (users != null && users.keys().hasNext()) {
                user = users.keys().next();
            }
            if (user == null) {
                throw new AuthException("The sign-in stand-in has no user "
                        + (wanted != null && !wanted.isEmpty() ? "named " + wanted + " " : "")
                        + "in " + file() + ".",
                        "Add one under \"users\" in that file.");
            }
            put(root, "signedIn", user);
            write(root);
            return user;
        }
    }

    /** The signed-in user's name, or null when nobody (or a user no longer in the file) is. */
    public String signedInUser() throws AuthException {
        synchronized (LOCK) {
            JSONObject root = read();
            String user = root.optString("signedIn", "");
            JSONObject users = root.optJSONObject("users");
            return !user.isEmpty() && users != null && users.has(user) ? user : null;
        }
    }

    /** The user's attributes as key to string value, in file order. */
    public Map<String, String> attributes(String user) throws AuthException {
        synchronized (LOCK) {
            JSONObject attributes = attributesOf(read(), user);
            Map<String, String> result = new LinkedHashMap<>();
            Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, String.valueOf(attributes.opt(key)));
            }
            return result;
        }
    }

    /** Sets the given attributes of the user (adding those it lacks) and saves the file. */
    public void updateAttributes(String user, Map<String, String> values) throws AuthException {
        synchronized (LOCK) {
            JSONObject root = read();
            JSONObject attributes = attributesOf(root, user);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                put(attributes, entry.getKey(), entry.getValue());
            }
            write(root);
        }
    }

    /** Clears the signed-in user. A missing file is left missing. */
    public void signOut() throws AuthException {
        synchronized (LOCK) {
            File file = file();
            if (!file.exists()) {
                return;
            }
            JSONObject root = read();
            root.remove("signedIn");
            write(root);
        }
    }

    private JSONObject attributesOf(JSONObject root, String user) throws AuthException {
        JSONObject users = root.optJSONObject("users");
        JSONObject entry = users == null ? null : users.optJSONObject(user);
        if (entry == null) {
            throw new AuthException("The sign-in stand-in has no user named " + user + ".",
                    "Add one under \"users\" in " + file() + ".");
        }
        JSONObject attributes = entry.optJSONObject("attributes");
        if (attributes == null) {
            attributes = new JSONObject();
            put(entry, "attributes", attributes);
        }
        return attributes;
    }

    private JSONObject read() throws AuthException {
        File file = file();
        if (!file.exists()) {
            return new JSONObject();
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (IOException | JSONException e) {
            throw new AuthException("The sign-in stand-in could not read " + file + ".", e,
                    "Make it JSON like {\"signedIn\":\"u\",\"users\":{\"u\":{\"attributes\":{}}}}.");
        }
    }

    private void write(JSONObject root) throws AuthException {
        File file = file();
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new AuthException("The sign-in stand-in could not write " + file + ".", e,
                    "Check that the folder is writable.");
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
