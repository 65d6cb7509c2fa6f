/*
 * Stand-in for the fleet web API (the app's *.example hosts), which cannot be had here: a small
 * local HTTP server, written from the app's callers. It keeps events and device pings from a data
 * file, keeps what is posted (event metadata, coaching and challenge results, comments, face
 * samples and enrolments) in memory, and answers later requests from what it holds. The app reaches
 * it when the system property fleet.api.url names it (see RequestBuilder.buildUrl). It also stands
 * in for the SDK's web API (dalladex.webapi.url, see HttpRequests.getWebApiUrl): it keeps the trips,
 * events, upload statistics and files the SDK sends (through the upload URLs it hands out, pointing
 * at itself) and answers asset configurations, audio alert packs and speed-sign changes from its data.
 */
package fleetapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class FleetApiServer extends NanoHTTPD {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final DateTimeFormatter API_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final List<ObjectNode> events = new ArrayList<>();
    private final List<ObjectNode> pings = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, ObjectNode> persons = new HashMap<>();
    /** Method and path of every request, oldest first, for runs and tests to read. */
    public final List<String> requests = new ArrayList<>();
    public final List<JsonNode> postedMetadata = new ArrayList<>();

    public FleetApiServer(File dataFile) throws IOException {
        super("127.0.0.1", 0);
        JsonNode data = MAPPER.readTree(dataFile);
        for (JsonNode e : data.path("events")) events.add(dated((ObjectNode) e));
        for (JsonNode p : data.path("devicePings")) pings.add(dated((ObjectNode) p));
        loadSdkData(data);
    }

    private static ObjectNode dated(ObjectNode item) {
        if (item.has("daysAgo")) {
            long days = item.remove("daysAgo").asLong();
            item.put("timestampUTC", API_TIME.format(Instant.now().minusSeconds(days * 86400)));
        }
        return item;
    }

    /** The base URL to give the app as fleet.api.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public synchronized byte[] upload(String sampleId) {
        return uploads.get(sampleId);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        Map<String, List<String>> q = session.getParameters();
        requests.add(session.getMethod() + " " + path);
        try {
            byte[] body = readBody(session);
            Response sdk = serveSdk(session.getMethod(), path, q, body);
            if (sdk != null) return sdk;
            Response dvr = serveDvr(session.getMethod(), path, body);
            if (dvr != null) return dvr;
            switch (session.getMethod()) {
                case GET:
                    return get(path, q);
                case POST:
                    return post(path, q, body);
                case PUT:
                    if (path.startsWith("/uploads/")) {
                        uploads.put(path.substring("/uploads/".length()), body);
                        return text(Response.Status.OK, "OK");
                    }
                    break;
                case PATCH:
                    if (path.equals("/update-driver")) {
                        JsonNode user = MAPPER.readTree(body);
                        ObjectNode person = persons.get(user.path("personId").asText());
                        if (person == null) return json(Response.Status.NOT_FOUND, error("unknown personId"));
                        person.with("metadata").put("email", user.path("email").asText());
                        linkDriver(user.path("email").asText(), user.path("personId").asText());
                        return json(Response.Status.OK, person);
                    }
                    break;
                case DELETE:
                    if (path.equals("/driver/face-recognition/delete")) {
                        persons.remove(param(q, "personId"));
                        return json(Response.Status.OK, MAPPER.createObjectNode());
                    }
                    break;
                default:
            }
            return json(Response.Status.NOT_FOUND, error("no such path: " + path));
        } catch (Exception e) {
            return json(Response.Status.BAD_REQUEST, error(String.valueOf(e.getMessage())));
        }
    }

    private Response get(String path, Map<String, List<String>> q) {
        if (path.startsWith("/uploads/")) return sample(path.substring("/uploads/".length()));
        List<ObjectNode> inRange = inRange(events, q);
        switch (path) {
            case "/violations":
                return page(inRange, q);
            case "/coaching-events": {
                List<ObjectNode> rows = new ArrayList<>();
                for (ObjectNode e : inRange) if (!e.path("coachingCompleted").asBoolean(false)) rows.add(e);
                return page(rows, q);
            }
            case "/challenged-events": {
                boolean bookmarkedOnly = "true".equals(param(q, "bookmarkedOnly"));
                List<ObjectNode> rows = new ArrayList<>();
                for (ObjectNode e : inRange) {
                    if (e.path("challengeRaised").asBoolean(false) && (!bookmarkedOnly || e.path("bookmark").asBoolean(false))) rows.add(e);
                }
                return page(rows, q);
            }
            case "/v2/driver-stats": {
                ObjectNode counts = MAPPER.createObjectNode();
                List<String> trips = new ArrayList<>();
                for (ObjectNode e : inRange) {
                    String type = e.path("eventType").asText();
                    counts.put(type, counts.path(type).asInt(0) + 1);
                    if (!trips.contains(e.path("tripId").asText())) trips.add(e.path("tripId").asText());
                }
                counts.put("total", inRange.size());
                ObjectNode aggregate = MAPPER.createObjectNode();
                aggregate.put("tripCount", trips.size());
                aggregate.set("eventCount", counts);
                ObjectNode reply = MAPPER.createObjectNode();
                reply.set("aggregate", aggregate);
                return json(Response.Status.OK, reply);
            }
            case "/severe-violations": {
                Map<String, ArrayNode> byType = new LinkedHashMap<>();
                for (ObjectNode e : inRange) {
                    byType.computeIfAbsent(e.path("eventType").asText(), k -> MAPPER.createArrayNode()).add(e);
                }
                return json(Response.Status.OK, MAPPER.valueToTree(byType));
            }
            case "/tsp/device-tracking-events": {
                List<String> types = q.getOrDefault("eventType", new ArrayList<>());
                ArrayNode rows = MAPPER.createArrayNode();
                for (ObjectNode p : inRange(pings, q)) {
                    if (p.path("deviceId").asText().equals(param(q, "deviceId")) && types.contains(p.path("eventType").asText())) rows.add(p);
                }
                ObjectNode reply = MAPPER.createObjectNode();
                reply.set("events", rows);
                return json(Response.Status.OK, reply);
            }
            case "/driver/face-recognition/details": {
                ObjectNode person = persons.get(param(q, "personId"));
                return person == null ? json(Response.Status.NOT_FOUND, error("unknown personId")) : json(Response.Status.OK, person);
            }
            default:
                return json(Response.Status.NOT_FOUND, error("no such path: " + path));
        }
    }

    private Response post(String path, Map<String, List<String>> q, byte[] body) throws IOException {
        switch (path) {
            case "/update-event-metadata": {
                JsonNode update = MAPPER.readTree(body);
                postedMetadata.add(update);
                for (JsonNode change : update.path("events")) {
                    ObjectNode event = find(update.path("tripId").asText(), change.path("eventIndex").asInt());
                    if (event == null) return json(Response.Status.NOT_FOUND, error("unknown event"));
                    change.fields().forEachRemaining(f -> {
                        if (f.getKey().equals("commentV2")) {
                            if (!f.getValue().isNull()) event.withArray("commentsV2").add(f.getValue());
                        } else {
                            event.set(f.getKey(), f.getValue());
                        }
                    });
                }
                return json(Response.Status.OK, MAPPER.createObjectNode());
            }
            case "/generate-sample-urls": {
                ArrayNode samples = MAPPER.createArrayNode();
                for (int i = 0; i < 5; i++) {
                    String id = UUID.randomUUID().toString();
                    samples.addObject().put("sampleId", id).put("url", baseUrl() + "/uploads/" + id);
                }
                ObjectNode reply = MAPPER.createObjectNode();
                reply.set("samples", samples);
                return json(Response.Status.OK, reply);
            }
            case "/driver/face-recognition/enroll": {
                JsonNode params = MAPPER.readTree(body);
                ArrayNode invalid = MAPPER.createArrayNode();
                for (JsonNode id : params.path("sampleIds")) {
                    byte[] image = uploads.get(id.asText());
                    if (image == null || image.length == 0) invalid.addObject().put("sampleId", id.asText());
                }
                if (invalid.size() > 0) {
                    ObjectNode reply = error("Some samples are not valid");
                    reply.set("invalidSamples", invalid);
                    return json(Response.Status.BAD_REQUEST, reply);
                }
                String personId = params.path("personId").asText("");
                if (personId.isEmpty()) personId = UUID.randomUUID().toString();
                ObjectNode person = persons.computeIfAbsent(personId, k -> MAPPER.createObjectNode());
                ArrayNode samples = person.putArray("samples");
                String now = API_TIME.format(Instant.now());
                for (JsonNode id : params.path("sampleIds")) {
                    samples.addObject().put("sampleId", id.asText()).put("url", baseUrl() + "/uploads/" + id.asText())
                            .put("createdAt", now).put("lastUpdatedAt", now);
                }
                person.set("metadata", params.path("metadata").isObject() ? params.get("metadata") : MAPPER.createObjectNode());
                person.put("thumbnail", samples.get(0).path("url").asText());
                person.put("createdAt", now);
                ObjectNode reply = MAPPER.createObjectNode();
                reply.put("personId", personId);
                reply.put("thumbnail", person.path("thumbnail").asText());
                return json(Response.Status.OK, reply);
            }
            default:
                return json(Response.Status.NOT_FOUND, error("no such path: " + path));
        }
    }

    private ObjectNode find(String tripId, int eventIndex) {
        for (ObjectNode e : events) {
            if (e.path("tripId").asText().equals(tripId) && e.path("eventIndex").asInt() == eventIndex) return e;
        }
        return null;
    }

    /** Items whose timestampUTC lies in [startDate, endDate); a date alone means its midnight UTC. */
    private static List<ObjectNode> inRange(List<ObjectNode> items, Map<String, List<String>> q) {
        long from = time(param(q, "startDate"), Long.MIN_VALUE);
        long to = time(param(q, "endDate"), Long.MAX_VALUE);
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode item : items) {
            long t = time(item.path("timestampUTC").asText(), 0);
            if (t >= from && t < to) rows.add(item);
        }
        return rows;
    }

    private static long time(String value, long missing) {
        if (value == null || value.isEmpty()) return missing;
        if (value.length() == 10) return LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        return Instant.parse(value).toEpochMilli();
    }

    private static Response page(List<ObjectNode> rows, Map<String, List<String>> q) {
        int offset = Integer.parseInt(param(q, "offset") == null ? "0" : param(q, "offset"));
        int limit = Integer.parseInt(param(q, "limit") == null ? "5" : param(q, "limit"));
        ObjectNode reply = MAPPER.createObjectNode();
        ArrayNode page = reply.putArray("rows");
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) page.add(rows.get(i));
        reply.put("limit", limit);
        reply.put("skip", offset);
        return json(Response.Status.OK, reply);
    }

    private static String param(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        if (length == null) return new byte[0];
        byte[] body = new byte[Integer.parseInt(length)];
        int read = 0;
        while (read < body.length) {
            int n = session.getInputStream().read(body, read, body.length - read);
            if (n < 0) break;
            read += n;
        }
        return body;
    }

    private static ObjectNode error(String message) {
        return MAPPER.createObjectNode().put("message", message);
    }

    private static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/plain", body);
    }

    private static Response json(Response.Status status, JsonNode body) {
        return newFixedLengthResponse(status, "application/json", body.toString());
    }

    // ---- The SDK's web API (dalladex.webapi.url): trips, upload URLs, configuration, audio alerts, speed signs ----

    /** Trips as the SDK last sent them (create, stop, ongoing updates), by trip id. */
    public final Map<String, ObjectNode> sdkTrips = new LinkedHashMap<>();
    /** Upload statistics patched onto trips, by trip id. */
    public final Map<String, List<JsonNode>> sdkUploadStats = new HashMap<>();
    public final List<JsonNode> sdkIndependentEvents = new ArrayList<>();
    /** Bodies of the legacy trip/details and trip/events posts. */
    public final List<JsonNode> sdkLegacyPosts = new ArrayList<>();
    private final Map<String, JsonNode> sdkConfigurations = new HashMap<>();
    private final Map<String, ObjectNode> sdkAudioAlerts = new HashMap<>();
    private final List<ObjectNode> sdkSpeedSigns = new ArrayList<>();

    private void loadSdkData(JsonNode data) {
        data.path("assetConfigurations").forEach(c -> sdkConfigurations.put(c.path("fleetId").asText() + "/" + c.path("assetId").asText(), c));
        data.path("audioAlerts").fields().forEachRemaining(f -> sdkAudioAlerts.put(f.getKey(), (ObjectNode) f.getValue()));
        for (JsonNode sign : data.path("speedSigns")) sdkSpeedSigns.add(dated((ObjectNode) sign));
    }

    /** Answers the SDK's paths, or null for a path of the app's. */
    private Response serveSdk(Method method, String path, Map<String, List<String>> q, byte[] body) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (method == Method.GET && parts.length == 4 && parts[0].equals("fleets") && parts[2].equals("configuration")) {
            JsonNode config = sdkConfigurations.get(parts[1] + "/" + parts[3]);
            return config == null ? json(Response.Status.NOT_FOUND, error("unknown asset")) : json(Response.Status.OK, config);
        }
        if (parts.length == 6 && parts[0].equals("fleets") && parts[2].equals("drivers") && parts[4].equals("trips")) {
            if (method == Method.PUT) {
                sdkTrips.put(parts[5], (ObjectNode) MAPPER.readTree(body));
                return json(Response.Status.OK, MAPPER.createObjectNode());
            }
            if (method == Method.PATCH) {
                if (!sdkTrips.containsKey(parts[5])) return json(Response.Status.NOT_FOUND, error("unknown trip"));
                JsonNode stats = MAPPER.readTree(body);
                sdkUploadStats.computeIfAbsent(parts[5], k -> new ArrayList<>()).add(stats);
                return json(Response.Status.OK, MAPPER.createObjectNode());
            }
        }
        if (method == Method.GET && path.startsWith("/resources/audio-alerts/")) {
            ObjectNode pack = sdkAudioAlerts.get(path.substring("/resources/audio-alerts/".length()));
            if (pack == null) return json(Response.Status.NOT_FOUND, error("unknown language"));
            ObjectNode reply = MAPPER.createObjectNode();
            reply.put("lastUpdatedAt", pack.path("lastUpdatedAt").asText());
            ObjectNode audio = reply.putObject("audio");
            String language = path.substring("/resources/audio-alerts/".length());
            pack.path("audio").fields().forEachRemaining(f -> audio.putObject(f.getKey())
                    .put("description", f.getValue().path("description").asText())
                    .put("url", baseUrl() + "/audio-files/" + language + "/" + f.getKey() + ".mp3"));
            return json(Response.Status.OK, reply);
        }
        if (method == Method.GET && path.startsWith("/audio-files/") && parts.length == 3) {
            ObjectNode pack = sdkAudioAlerts.get(parts[1]);
            JsonNode file = pack == null ? null : pack.path("audio").get(parts[2].replaceFirst("\\.mp3$", ""));
            if (file == null) return json(Response.Status.NOT_FOUND, error("no such file"));
            byte[] content = file.path("content").asText().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return newFixedLengthResponse(Response.Status.OK, "audio/mpeg", new java.io.ByteArrayInputStream(content), content.length);
        }
        if (method == Method.GET && path.equals("/location-intel/speed-signs/diff")) {
            long since = time(param(q, "since"), Long.MIN_VALUE);
            double latMin = Double.parseDouble(param(q, "latitudeMin")), latMax = Double.parseDouble(param(q, "latitudeMax"));
            double lonMin = Double.parseDouble(param(q, "longitudeMin")), lonMax = Double.parseDouble(param(q, "longitudeMax"));
            StringBuilder csv = new StringBuilder("clusterId,latitude,longitude,speedSignValue,deleted\n");
            for (ObjectNode sign : sdkSpeedSigns) {
                double lat = sign.path("latitude").asDouble(), lon = sign.path("longitude").asDouble();
                if (time(sign.path("timestampUTC").asText(), 0) < since || lat < latMin || lat > latMax || lon < lonMin || lon > lonMax) continue;
                csv.append(sign.path("clusterId").asLong()).append(',').append(lat).append(',').append(lon).append(',')
                        .append(sign.path("speedSignValue").asInt()).append(',').append(sign.path("deleted").asBoolean(false)).append('\n');
            }
            ObjectNode reply = MAPPER.createObjectNode();
            reply.put("requestedAt", API_TIME.format(Instant.now()));
            reply.put("changesCSV", csv.toString());
            return json(Response.Status.OK, reply);
        }
        if (method != Method.POST) return null;
        switch (path) {
            case "/stop-trip":
            case "/update-ongoing-trip": {
                // Both continue a trip created before (PUT); the events sent are the ones added since.
                ObjectNode update = (ObjectNode) MAPPER.readTree(body);
                ObjectNode trip = sdkTrips.get(update.path("tripId").asText());
                if (trip == null) return json(Response.Status.NOT_FOUND, error("unknown trip"));
                ArrayNode events = trip.withArray("events");
                trip.setAll(update);
                trip.set("events", events.addAll((ArrayNode) update.withArray("events")));
                return json(Response.Status.OK, MAPPER.createObjectNode());
            }
            case "/create-independent-events":
                MAPPER.readTree(body).path("events").forEach(sdkIndependentEvents::add);
                return json(Response.Status.OK, MAPPER.createObjectNode());
            // The URLs handed out point at this server's /uploads/ path with no signature or
            // expiry, and the PUT there stores any body under the file name. S3 presigned URLs,
            // which this path is named for, carry a signature and expiry in their query, and S3
            // refuses an upload whose signature does not match or has expired.
            case "/s3-signed-urls/generate": {
                ObjectNode reply = MAPPER.createObjectNode();
                ArrayNode urls = reply.putArray("urls");
                for (JsonNode object : MAPPER.readTree(body).path("objects")) {
                    String name = object.path("fileName").asText();
                    urls.addObject().put("fileName", name).put("url", baseUrl() + "/uploads/" + name);
                }
                return json(Response.Status.OK, reply);
            }
            case "/authenticate":
                return json(Response.Status.OK, MAPPER.createObjectNode().put("x-access-token", UUID.randomUUID().toString()));
            case "/trip/details":
            case "/trip/events":
                sdkLegacyPosts.add(MAPPER.readTree(body));
                return json(Response.Status.OK, MAPPER.createObjectNode());
            default:
                return null;
        }
    }

    // ---- Face recognition: the uploaded samples, the enrolled persons and their drivers ----

    /** The enrolled person as details answers it, or null. */
    public synchronized JsonNode person(String personId) {
        ObjectNode person = persons.get(personId);
        return person == null ? null : person.deepCopy();
    }

    /** A sample image as it was uploaded (PUT to the URL handed out). */
    private Response sample(String sampleId) {
        byte[] image = uploads.get(sampleId);
        if (image == null) return json(Response.Status.NOT_FOUND, error("no such sample"));
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new java.io.ByteArrayInputStream(image), image.length);
    }

    /**
     * update-driver links the person to the driver: the driver's user (sign-in stand-in, file of
     * the system property auth.stub.file) whose driver id or email is the given one gets the
     * person id in its app metadata, which the app reads back with the user's attributes.
     */
    private static void linkDriver(String driver, String personId) {
        try {
            com.amplifyframework.auth.cognito.AuthStubUserStore store = new com.amplifyframework.auth.cognito.AuthStubUserStore();
            java.util.Iterator<Map.Entry<String, JsonNode>> users = MAPPER.readTree(store.file()).path("users").fields();
            while (users.hasNext()) {
                Map.Entry<String, JsonNode> user = users.next();
                JsonNode attributes = user.getValue().path("attributes");
                ObjectNode appMetadata = (ObjectNode) MAPPER.readTree(attributes.path("custom:app_metadata").asText("{}"));
                if (driver.equals(appMetadata.path("driverId").asText()) || driver.equals(attributes.path("email").asText())) {
                    appMetadata.put("personId", personId);
                    Map<String, String> update = new HashMap<>();
                    update.put("custom:app_metadata", appMetadata.toString());
                    store.updateAttributes(user.getKey(), update);
                }
            }
        } catch (Exception | LinkageError e) {
            // No user directory here (the stand-in runs on its own): the person stays unlinked.
        }
    }

    // ---- The SDK's DVR and push replies (dalladex.webapi.url): statuses of pushed requests ----

    /** Replies to pushed notifications (DVR requests and others), oldest first, as the SDK posted them. */
    public final List<JsonNode> notificationReplies = new ArrayList<>();

    /** The latest reply for a notification id, or null. */
    public synchronized JsonNode latestReply(String notificationId) {
        for (int i = notificationReplies.size() - 1; i >= 0; i--) {
            if (notificationReplies.get(i).path("notificationId").asText().equals(notificationId)) return notificationReplies.get(i);
        }
        return null;
    }

    /** Answers the SDK's reply path, or null for any other. */
    private Response serveDvr(Method method, String path, byte[] body) throws IOException {
        if (method == Method.POST && path.equals("/notifications/reply")) {
            JsonNode reply = MAPPER.readTree(body);
            if (!reply.hasNonNull("notificationId") || !reply.hasNonNull("status")) return json(Response.Status.BAD_REQUEST, error("notificationId and status are required"));
            notificationReplies.add(reply);
            return json(Response.Status.OK, MAPPER.createObjectNode());
        }
        return null;
    }

    /** Runs the stand-in on its own: java fleetapi.FleetApiServer stubs/fleetapi/fleet-data.json */
    public static void main(String[] args) throws IOException {
        FleetApiServer server = new FleetApiServer(new File(args.length > 0 ? args[0] : "stubs/fleetapi/fleet-data.json"));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("fleet web API stand-in at " + server.baseUrl());
    }
}
