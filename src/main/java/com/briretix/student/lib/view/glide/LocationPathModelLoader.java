/*
 * Serves Glide image models of the form "locationPath;<lpId>;<relative path>" by turning the id
 * into a server base path and streaming the image over HTTP. handles() claims only models with the
 * "locationPath;" prefix, and buildLoadData() pairs each model with a new NetworkFetcher keyed by
 * the whole model string. On a cache miss the fetcher asks the server for the id's "prePath" and
 * stores it in the static preMap, which every fetcher shares. It then runs a synchronous OkHttp
 * GET on "http:" + prefix + relative path and passes the body stream to Glide. cleanup() closes
 * that stream and cancel() aborts the image request.
 */
package com.briretix.student.lib.view.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.base.HttpConfig;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.briretix.util.Http;
import com.briretix.util.BriretixProp;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPathModelLoader implements ModelLoader<String, InputStream> {
    /**
     * Maps lpId to its base path, always stored with a trailing slash; being static and
     * concurrent, one lookup per id serves every later load on any thread.
     */
    private static final Map<String,String> preMap = new ConcurrentHashMap<String,String>();
    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // Keying on the full model string means the same id and path reuse Glide's cache, while a
        // different id or path gets its own entry.
        return new LoadData<>(new ObjectKey(model), new NetworkFetcher(model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        // Models without this prefix are left to other registered loaders.
        return model.startsWith("locationPath;");
    }

    private static class NetworkFetcher implements DataFetcher<InputStream> {
        private final String path;
        private Call mFetchStreamCall;
        private InputStream mInputStream;

        NetworkFetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            //加载数据
            // model format: locationPath;<lpId>;<relative path>
            String[] split1 = path.split(";");
            if(preMap.containsKey(split1[1])){
                mInputStream = fetchStream("http:" + preMap.get(split1[1]) + split1[2]);
                if (mInputStream != null) callback.onDataReady(mInputStream);
                else callback.onLoadFailed(new IOException("Failed to fetch stream"));
                // Returning here keeps the lookup below from running for an id that is already
                // cached.
                return;
            }
            //获取数据
            String dataFromUrl = Http.getDataFromUrl(
                    BriretixProp.getRealoem_server() + "yxt/servlet/file/getlocationpath?token="
                            + HttpConfig.getEncodeToken() + "&lpId=" + split1[1]);
            // Reads the first element of the response's "obj" array and takes its "prePath" string
            // as the base for this id.
            try {
                JSONObject jsonObject = new JSONObject(dataFromUrl);
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                String string = jsonObject1.getString("prePath");
                // Ensures a separator between base and relative path, so "//h/base" becomes
                // "//h/base/".
                if(!string.endsWith("/")) string = string + "/";
                // The prefix is cached before the image fetch, so it is kept even if that fetch
                // fails.
                preMap.put(split1[1], string);
                mInputStream = fetchStream("http:" + string + split1[2]);
                if (mInputStream != null) callback.onDataReady(mInputStream);
                else callback.onLoadFailed(new IOException("Failed to fetch stream"));

            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed or unexpected lookup JSON is reported to Glide as a failed load.
                callback.onLoadFailed(e);
            }
        }

        /**
         * Stores the call in a field so cancel() can reach it, and returns null on IOException so
         * callers report the failure.
         */
        private InputStream fetchStream(String url) {
            mFetchStreamCall = syncGet(url);
            try {
                Response execute = mFetchStreamCall.execute();
                ResponseBody responseBody = execute.body();
                // The stream is left open for Glide to read and is closed later in cleanup().
                return responseBody.byteStream();
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * 同步加载网络数据
         */
        private Call syncGet(String url) {
            Request request = new Request.Builder().url(url).get().build();
            // Builds the call on the app's shared OkHttp client, but does not run it; fetchStream
            // executes it.
            return DataService.getService().getHttpClient().newCall(request);
        }

        @Override
        public void cleanup() {
            if (mInputStream != null) {
                // clean up streams
                try {
                    mInputStream.close();
                } catch (IOException ignored) {
                    // no-op
                } finally {
                    // Clearing the field turns a second cleanup() call into a no-op.
                    mInputStream = null;
                }
            }
        }

        @Override
        public void cancel() {
            // cancel operation
            if (mFetchStreamCall != null) {
                // Aborts only the image request; the prePath lookup through Http.getDataFromUrl is
                // not held in a field and cannot be cancelled here.
                mFetchStreamCall.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reports the bytes as coming from the network rather than from a local cache.
            return DataSource.REMOTE;
        }
    }
}
