/*
 * Builds a GET request for speed-sign changes inside a tile's latitude and longitude box since the
 * tile's last update, sends it and passes the status code and body to the tile update task.
 */
package dalladex.lib;

import android.content.Context;

public class SpeedSignFetcher {

    // Requests the speed-sign changes for the tile and hands the response to the task
    public static void fetchSpeedSigns(Context context, LMTileInfo tileInfo, TileUpdateTask tileUpdateTask) {

        // The since value is the tile's lastUpdateTimestamp in ISO form. All values are joined as
        // plain strings, so the format value goes out with its pipe unencoded.
        String requestUrl = HttpRequests.getWebApiUrl(context) +
                "location-intel/speed-signs/diff" +
                "?since=" +
                DateUtils.formatIso(tileInfo.lastUpdateTimestamp) +
                "&latitudeMin=" +
                tileInfo.getLatMin() +
                "&longitudeMin=" +
                tileInfo.getLonMin() +
                "&latitudeMax=" +
                tileInfo.getLatMax() +
                "&longitudeMax=" +
                tileInfo.getLonMax() +
                "&includeOverrides=true" +
                "&format=csv|gzip";
        HttpClient httpClient = new HttpClient(requestUrl, false, context);
        httpClient.fallbackTrafficTag = 10010;
        httpClient.method = "GET";
        NetworkResponse resp = httpClient.send();
        // resp is used without a null check, so send() must return a response. The context handed
        // on is the one held by the client.
        tileUpdateTask.onResponse(httpClient.context, resp.statusCode, resp.body);
    }
}
