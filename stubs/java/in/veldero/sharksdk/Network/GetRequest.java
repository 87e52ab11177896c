/*
 * Stand-in for the maker's sharksdk library, which no registry serves: written here from the
 * app's calls, with only the members it uses.
 */
package in.veldero.sharksdk.Network;

import java.util.Map;

import org.json.JSONObject;

public class GetRequest {

    /**
     * A GET request, answered as HttpRequest.execute answers.
     */
    public static JSONObject execute(String url, Map<String, String> headers) {
        return HttpRequest.execute("GET", url, headers, null);
    }
}
