/*
 * Serves an HTTP API on NanoHTTPD by turning each request path into a reflective call to a public
 * api_ method of the running subclass. Those methods answer with the status helpers here.
 * api_lmFileUpload moves an uploaded file into the app directory, records it through the file DAO,
 * then calls the subclass hook tasksOnFileReceived. api_sendMessage maps a JSON body onto a nested
 * Request class, migrating it by API version, invokes the named handler and migrates the reply the
 * same way.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LMNanoServerBase extends NanoHTTPD {
    public static final String HEADER_KEY_API_VERSION = "server-api-version";
    public String TAG = "LMNanoServer";
    public DallaDexDao dao;
    public TripDao tripDao;
    public FileDao fileDAO;
    public RouteFileDao routeFileDAO;
    /**
     * Server-side migration version, passed with the client's API version to every request and
     * response migration.
     */
    private final int version;
    private final List<VersionedJsonHandler> serverMigrations;
    public MessageLogger migrationRunner;

    /**
     * Always true, so handler failures in api_sendMessage are logged with their stack trace.
     */
    private static final boolean VERBOSE = true;

    public LMNanoServerBase(int port, Context context) {
        this(port, 0, new ArrayList<VersionedJsonHandler>(), context);
    }

    /**
     * The first argument goes straight to the NanoHTTPD constructor, and LMNanoServer passes its
     * port there. The DAOs are fetched once from AppDatabase and shared by all handlers.
     */
    public LMNanoServerBase(int version, int migrationVersion, List<VersionedJsonHandler> migrations, Context context) {
        super(version, context);
        this.version = migrationVersion;
        serverMigrations = migrations;
        dao = AppDatabase.getDao(context);
        tripDao = AppDatabase.getTripDAO(context);
        fileDAO = AppDatabase.getFileDao(context);
        routeFileDAO = AppDatabase.getInstance(context).routeFileDAO();
        migrationRunner = new MessageLogger(context, migrations);
    }

    public Response badRequest()
    {
        return badRequest("Bad request");
    }

    public Response badRequest(String msg)
    {
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", msg);
    }

    public Response internalError()
    {
        return internalError("internal error");
    }

    public Response internalError(String msg)
    {
        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", msg);
    }

    public Response notFound(NanoHTTPD.ApiSession session)
    {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "This route doesn't exist:" + session.getUri());
    }

    public Response notFound(String msg)
    {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", msg);
    }

    public Response ok(String msg)
    {
        return newFixedLengthResponse(Response.Status.OK, "text/plain", msg);
    }

    public Response okWithData(String json) throws StreamException {

        return newFixedLengthResponse(Response.Status.OK, "application/json", json);
    }

    /**
     * The form field data holds a JSON array of LMFileInfo, and the map filled by parseBody gives
     * the temporary upload path under key file. Only the first entry's fileName picks the
     * destination, and every entry is stored with that same path.
     */
    public Response api_lmFileUpload(ApiSession session)
    {
        Response response = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            session.parseBody(headers);
            LMLogger.getInstance(context).logMessage(TAG, "api_lmFileUpload", "Request=" + session.hashCode() + " received=" + session.getParameters(), 2);

            String json = session.getFormField("data");
            if (json == null)
                return badRequest("no data");

            // Malformed JSON surfaces as an IOException and becomes 500, while an empty array gets
            // 400 just below.
            LMFileInfo[] infos = DeviceUtils.jsonMapper.readValue(json, LMFileInfo[].class);
            if (infos.length < 1)
                return  badRequest("no file list");

            String tempFilePath = headers.get("file");
            String destPath = DeviceUtils.getAppDir(context) + File.separator + infos[0].fileName;
            LMFileInfo info = dao.getFileInfo(infos[0].fileName);
            boolean status = true;
            // A known file name reuses the stored path and skips the move, so a repeated upload
            // only rewrites the records.
            if (info != null) {
                LMLogger.getInstance(context).logNotice(TAG, "api_lmFileUpload", "File already exists, not copying file just reading LMFileInfo name=" + infos[0].fileName);
                destPath = info.filePath;
            } else {
                File origFile = new File(tempFilePath);
                if (!origFile.exists())
                    return badRequest("no file in input");
                File newFile = new File(destPath);
                // Rejects names such as ../x that would resolve outside the app directory.
                if (!isInsideDir(new File(String.valueOf(DeviceUtils.getAppDir(context))), newFile))
                    return badRequest("invalid file name");
                // An existing file is deleted first so renameTo can take its place; a failed
                // rename ends in 500.
                if (newFile.exists())
                    newFile.delete();
                status = origFile.renameTo(newFile);

            }
            if (!status) {
                LMLogger.getInstance(context).logNotice(TAG, "api_lmFileUpload", "Request=" + session.hashCode() + " unable to save");
                return internalError("unable to save");
            }
            for (LMFileInfo lfInfo: infos)
                lfInfo.filePath = destPath;
            fileDAO.insertFileInfos(infos);
            LMLogger.getInstance(context).logMessage(TAG, "api_lmFileUpload", "Request=" + session.hashCode() + " saved", 2);

            tasksOnFileReceived(infos);
            response = ok("file stored");
        } catch(IOException | ResponseException e) {
            LMLogger.logInfo(TAG, "api_lmFileUpload", "Exception!!");
            LMLogger.logStackTrace(e);
            LMLogger.getInstance(context).logNotice(TAG, "api_lmFileUpload", "Request=" + session.hashCode() + ":" + e.getMessage());
            return internalError();
        } catch (NumberFormatException nfe) {
            LMLogger.getInstance(context).logNotice(TAG, "api_lmFileUpload", "Request=" + session.hashCode() + ":" + nfe.getMessage());
            nfe.printStackTrace();
            return badRequest("invalid input:" + nfe.getMessage());
        }
        return response;
    }

    /**
     * Compares canonical paths, so .. segments are resolved before the check. The separator is
     * appended so that a base of /data/app does not accept /data/apps/x, because the target must
     * start with /data/app/.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public abstract void tasksOnFileReceived(LMFileInfo[] filePaths);

    /**
     * The query parameter method names both the request class and the handler. For example,
     * method=startTrip loads dalladex.lib.StartTrip$Request and then calls the public method
     * startTrip taking that class on this server.
     */
    public Response api_sendMessage(ApiSession session) throws IOException {
        try {
            String paramsStr = session.getQueryParameterString();
            Map<String, String> params = splitQuery(paramsStr);
            String method = params.get("method");
            if (method == null)
                return badRequest("method is null");

            // Class name derived from the method.
            String className = method.substring(0, 1).toUpperCase() + method.substring(1);

            Class requestClass = null;
            try {
                requestClass = Class.forName("dalladex.lib." + className + "$Request");
            } catch (ClassNotFoundException e) {}


            //get request object
            Object mainRequestObj = null;

            if (requestClass == null)
                return badRequest("Invalid request! \nClass not found `" + className + "`");

            // The client's API version drives the request migration before the body is mapped to
            // requestClass.
            mainRequestObj = getRequestBody(session, className, requestClass, session.getApiVersion());

            // Only TripHeaderWrapper instances pass. validateRequestBody runs first, then
            // headerData is replaced by a Counter holding the client's API version.
            if (mainRequestObj instanceof TripHeaderWrapper) {
                String error = validateRequestBody(mainRequestObj);
                if (error != null && ! error.isEmpty())
                    return badRequest(error);
                TripHeaderWrapper inner = (TripHeaderWrapper) mainRequestObj;
                inner.headerData = new Counter();
                inner.headerData.count = session.getApiVersion();

            } else {
                return badRequest("Invalid request! \nFailed to parse body");
            }

            //generate the response object by invoking the real api route implementation.
            java.lang.reflect.Method m = getClass().getMethod(method, requestClass);
            // Exceptions thrown by the handler arrive wrapped in InvocationTargetException and are
            // answered with 500 and the stack trace text.
            Object responseObj = m.invoke(this, mainRequestObj);

            // The reply is turned into a tree so the response migration can rewrite it before
            // serialization.
            JsonNode node = DeviceUtils.jsonMapper.valueToTree(responseObj);
            migrationRunner.migrateResponse(version, session.getApiVersion(), className, node);
            return okWithData(node.toString());
        } catch (StreamException e) {
            e.printStackTrace();
            return internalError("Failed to decrypt/encrypt data");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return badRequest("Invalid request! \nMethod not found `" + e.getMessage() + "`");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return internalError();
        } catch (InvocationTargetException e) {
            if (VERBOSE) {
                LMLogger.logInfo(TAG, "api_sendMessage", "Error while invoke, session=" + session.hashCode());
                LMLogger.logStackTrace(e);
            }
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Error - " + DeviceUtils.stackTraceToString(e));
        } catch (ResponseException e) {
            e.printStackTrace();
            return badRequest("Invalid request! \nFailed to parse body");
        }
    }

    public String getRoute(ApiSession session) {
        return session.getUri().replace("/", "_");
    }

    public String getPOSTData(ApiSession session) throws IOException, ResponseException  {

        Map<String, String> bodyPostParams = new HashMap<String, String>();
        session.parseBody(bodyPostParams);
        return bodyPostParams.get("postData");
    }

    public JSONObject getPOSTDataJSON(ApiSession session) throws IOException, ResponseException, JSONException {

        String body = getPOSTData(session);
        return new JSONObject(body);
    }

    /**
     * Reads postData as a JSON tree and migrates it in place with this server's version and
     * clientMessageType. Only then is it mapped to requestClass, so the class sees the migrated
     * shape.
     */
    public <T> T getRequestBody(ApiSession session, String className, Class<T> requestClass, int clientMessageType) throws IOException, ResponseException {

        String body = getPOSTData(session);
        JsonNode node = DeviceUtils.jsonMapper.readTree(body);

        //Perform in place migrations if required.
        migrationRunner.migrateRequest(version, clientMessageType, className, node);

        return DeviceUtils.jsonMapper.treeToValue(node, requestClass);
    }

    /**
     * Subclass hook: a non-empty message makes api_sendMessage answer 400 with it, and the default
     * null accepts every body.
     */
    @Nullable
    public String validateRequestBody(Object body) {
        return null;
    }

    /**
     * Builds an SSL socket factory from the JKS keystore and password and hands it to the server.
     * An IOException is only printed, and makeSecure is then never reached.
     */
    public void makeSecure(@NonNull String serverJKSFile, @NonNull String serverJKSPassword) {
        try {
            makeSecure(NanoHTTPD.makeSSLSocketFactory(
                    context,
                    serverJKSFile,
                    serverJKSPassword.toCharArray()
            ), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URI has its slashes turned into underscores, one leading and one trailing underscore
     * stripped, and api_ prepended. So /lmFileUpload/ calls api_lmFileUpload and /a/b calls
     * api_a_b. An unknown name gives 404, and any other failure gives 500.
     */
    @Override
    public Response serve(ApiSession session) {

        String name = getRoute(session);
        session.getUri();
        java.lang.reflect.Method m;

        try {
            if(name.startsWith("_"))
                name = name.substring(1);

            if(name.endsWith("_"))
                name = name.substring(0, name.length() - 1);

            m = route("api_" + name);
            return (Response)m.invoke(this, session);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "This route doesn't exist:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Error:" + e.getMessage());
        }
    }


    /**
     * A route takes this server's session (ApiSession), or any session (IHTTPSession), as
     * DeviceCamServer.api_startLivePreview does.
     */
    private java.lang.reflect.Method route(String name) throws NoSuchMethodException {
        try {
            return getClass().getMethod(name, ApiSession.class);
        } catch (NoSuchMethodException e) {
            // Tried only when no ApiSession overload exists. If this also fails, its
            // NoSuchMethodException reaches serve as 404.
            return getClass().getMethod(name, IHTTPSession.class);
        }
    }

    /**
     * Splits on & and each pair on its first =, URL-decoding both sides as UTF-8. For example,
     * method=a&x&k=b%3Dc gives method=a, x mapped to an empty string, and k=b=c. A null string
     * gives an empty map, order is kept, and a repeated key keeps its last value.
     */
    public Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();

        if (url != null) {
            String[] pairs = url.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                    continue;
                }
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }

        return query_pairs;
    }

    public interface ContentType {
    }
}
