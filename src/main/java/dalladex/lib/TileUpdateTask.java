/*
 * Refreshes one map tile from a server response. The response JSON supplies a request timestamp,
 * change clusters and optional overrides, which are written to tile storage. On failure the
 * request is recorded under a per-tile key, and the tile is deleted when that record is marked to
 * be dropped. Subclasses learn the outcome through onUpdateFinished: null after success, an empty
 * string after failure.
 */
package dalladex.lib;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TileUpdateTask extends PermissionReporter {
    public Context context;
    public final DallaDexDao dao;
    public final LMTileInfo tileInfo;

    public abstract void onUpdateFinished(String response);

    public TileUpdateTask(Context context, LMTileInfo tileInfo) {
        this.context = context;
        this.dao = AppDatabase.getDao(context);
        this.tileInfo = tileInfo;
    }

    @Override
    public void onFailure(int code, String response) {
        // The key joins a fixed prefix with the tile id, so failures are tracked separately for
        // each tile.
        final String URI = "tileUpdate_" + tileInfo.tileId;
        recordFailedRequest(URI, code, context);
        FailedHTTPRequest request = dao.getFailedRequest(URI);
        if (request != null && request.dropRequest) {
            TileStorage.deleteTile(context, tileInfo);
        }
        onUpdateFinished("");
    }

    @Override
    public void onError(int code, String response) {
        // Any exception from parsing or storage, including JSON or date errors, is sent to
        // onFailure with code -1, so a bad payload ends on the failure path instead of
        // propagating.
        try {
            applyUpdate(response);
            onUpdateFinished(null);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(-1, response);
        }
    }

    public String applyUpdate(String jsonString) throws IOException, ParseException, JSONException, NumberFormatException {
        JSONObject jsonObject = new JSONObject(jsonString);
        final String requestedAtString = jsonObject.getString("requestedAt");
        final long updateTimestamp = DateUtils.parseIsoTime(requestedAtString);
        final String modificationString = jsonObject.getString("changesCSV");
        Cluster[] clusters = TilePointCsvCodec.parseCsv(modificationString, new Cluster[0]);
        // optString returns an empty string when overridesCSV is missing, while requestedAt and
        // changesCSV are required and throw JSONException when absent.
        final String overridesString = jsonObject.optString("overridesCSV");
        LoceeOverride[] overrides = TilePointCsvCodec.parseCsv(overridesString, new LoceeOverride[0]);
        // The timestamp is set only after all parsing succeeds, so a payload that fails to parse
        // leaves tileInfo unchanged.
        tileInfo.lastUpdateTimestamp = updateTimestamp;
        TileStorage.updateTile(tileInfo, clusters, overrides, context);
        return null;
    }
}
