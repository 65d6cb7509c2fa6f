/*
 * Base callback for upload-URL requests that holds the file list, a context and the DAO. onError
 * parses a urls array into a map from file name to URL, deletes each name's failed-request row,
 * and hands the map to the fetcher. It casts this to UploadUrlFetcher.UrlResponseCallback, so any
 * subclass reaching onError must be that type.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.CallSuper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadUrlCallbackBase extends PermissionReporter {

    public Context context;
    public List<LMFileInfo> fileInfos;
    public DallaDexDao dao;

    public UploadUrlCallbackBase(List<LMFileInfo> fileInfos, Context context) {
        this.fileInfos = fileInfos;
        this.context = context;
        // The DAO is fetched once, at construction, from the given context.
        dao = AppDatabase.getDao(context);
    }

    @Override
    @CallSuper
    public abstract void onFailure(int errorCode, String errorMsg);

    @Override
    public void onError(int errorCode, String response) {
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("urls");
            HashMap<String, String> map = new HashMap<>();
            // An empty urls array still passes an empty map on; a duplicate fileName keeps its
            // last url.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                String fileName = jObj.getString("fileName");
                String url = jObj.getString("url");

                map.put(fileName, url);
                dao.deleteFailedRequest(fileName);
            }
            UploadUrlFetcher.UrlResponseCallback callback = (UploadUrlFetcher.UrlResponseCallback) this;
            callback.fetcher.onUploadUrlsReceived(callback.requestedFiles, map);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, such as a missing fileName or url, goes to onFailure with the same
            // code and body; rows deleted before the error stay deleted.
            onFailure(errorCode, response);
        }

    }
}
