/*
 * Stand-in for the maker's sharksdk library, which no registry serves: written here from the
 * app's calls, with only the members it uses. The HTTP work is OkHttp's.
 */
package in.veldero.sharksdk.Network;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends body (or nothing, when null) with the given method and headers and answers the JSON
     * object in the response body. Without an answer, or with one that is not a JSON object, it
     * answers an empty object, so that a caller's read of a missing key throws JSONException.
     */
    public static JSONObject execute(String method, String url, Map<String, String> headers, JSONObject body) {
        Request.Builder request = new Request.Builder().url(url)
                .method(method, body == null ? null : RequestBody.create(JSON, body.toString()));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
