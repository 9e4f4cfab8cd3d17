/*
 * Builds a credentials JSON object as text and sends JSON strings by blocking HTTP POST, returning
 * the reply body as a string. Every post shares one static OkHttpClient, and a non-2xx reply is
 * closed and turned into an IOException.
 */
package tw.com.Cyratra;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJson {
    private static final OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public String ReGetJson(String userid, String passwd, String uuId) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("Userid", userid);
        param.put("Passwd", passwd);
        param.put("UuId", uuId);
        return param.toString();
    }

    public static String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // execute blocks the calling thread until the reply arrives, so on Android this cannot run
        // on the main thread.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
        // string() reads the whole body into memory and closes it.
        return response.body().string();
    }
}
