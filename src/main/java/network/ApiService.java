package network;

import config.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the service's requests: posts a body and checks the JSON answer.
 */
public abstract class ApiService<T> {

    public String baseUrl;
    public boolean cftEnabled;
    public NetworkConfig networkConfig;
    /** The forceHuawei choice handed to DetectorFactory. */
    public boolean detectorOption = false;

    public ApiService(String baseUrl, boolean cftEnabled, NetworkConfig networkConfig) {
        this.baseUrl = baseUrl;
        this.cftEnabled = cftEnabled;
        this.networkConfig = networkConfig;
    }

    /** An error for an answer that is not the service's, else null. */
    public abstract ServiceError validateResponse(JSONObject jsonObject);

    /** The server's error in the answer, else null. */
    public abstract Exception parseError(JSONObject responseJson);

    /**
     * Posts the body; the answer's text in body, or an error when the request fails or the
     * answer is not JSON, is rejected by validateResponse or carries a server error.
     */
    public HttpResponse post(String url, Map<String, String> headers, byte[] body) {
        HttpResponse response = new HttpResponse();
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Without a config, the connection keeps HttpURLConnection's default timeouts.
            if (networkConfig != null) {
                connection.setConnectTimeout(networkConfig.connectTimeout);
                connection.setReadTimeout(networkConfig.readTimeout);
            }
            connection.setRequestMethod("POST");
            // setDoOutput must come before getOutputStream, or opening the output stream fails.
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body still opens and closes the stream, so the request is posted with an
            // empty body.
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
            // An HTTP status of 400 or above makes getInputStream throw, so such answers become
            // CONNECTION errors and their body is never read.
            try (InputStream in = connection.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            connection.disconnect();
        } catch (SocketTimeoutException e) {
            Logger.error(e);
            response.error = new ServiceError(ServiceError.TIMEOUT, e.getMessage(), e);
            return response;
        } catch (IOException e) {
            Logger.error(e);
            response.error = new ServiceError(ServiceError.CONNECTION, e.getMessage(), e);
            return response;
        }

        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            response.error = new ServiceError(ServiceError.NOT_JSON, e.getMessage(), e);
            return response;
        }
        // validateResponse runs before parseError, so an answer it rejects is never read for a
        // server code.
        ServiceError invalid = validateResponse(json);
        if (invalid != null) {
            response.error = invalid;
            return response;
        }
        Exception serverError = parseError(json);
        if (serverError != null) {
            response.error = new ServiceError(ServiceError.SERVER, serverError.getMessage(), serverError);
            return response;
        }
        // The body is set only when every check has passed.
        response.body = text;
        return response;
    }
}
