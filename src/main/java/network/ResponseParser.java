/*
 * Reads the service's answers. parseError maps a non-zero "code" to a ServerException.
 * parseMatchResponse turns an HttpResponse into a MatchResult holding either the request's error
 * or the similarity judged against the settings' threshold.
 */
package network;

import app.detection.settings.DetectionSettings;

import enums.ServerErrorCode;

import errors.ServerException;

import match.MatchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the service's answers.
 */
public final class ResponseParser {

    /** A ServerException for a non-zero "code", else null. */
    public static Exception parseError(JSONObject responseJson) {
        // optInt gives 0 when "code" is missing or not a number, so such answers count as having
        // no error.
        int code = responseJson.optInt("code");
        if (code == 0) return null;

        // A code that no ServerErrorCode entry's code equals keeps UNDEFINED, and the loop stops
        // at the first entry that does match.
        ServerErrorCode errorCode = ServerErrorCode.UNDEFINED;
        for (ServerErrorCode serverCode : ServerErrorCode.values()) {
            if (serverCode.code == code) {
                errorCode = serverCode;
                break;
            }
        }
        return new ServerException(errorCode);
    }

    /** The request's error, or the server's similarity, matched when it reaches the settings' threshold. */
    public static MatchResult parseMatchResponse(DetectionSettings settings, HttpResponse response) {
        MatchResult.MatchResultBuilder builder = new MatchResult.MatchResultBuilder();
        if (response.error != null) {
            // Prefers the exception behind the error so its type survives, for example the
            // IOException of a connection failure.
            Exception error = response.error.exception != null
                    ? response.error.exception
                    : new Exception(response.error.getMessage());
            return builder.setError(error).build();
        }
        try {
            double similarity = new JSONObject(response.body).getJSONObject("results").getDouble("similarity");
            // The threshold is inclusive: a similarity of 0.8 against a threshold of 0.8 counts as
            // matched.
            return builder.setSimilarity(similarity).setMatched(similarity >= settings.getThreshold()).build();
        } catch (JSONException e) {
            // A body that is not JSON, or lacks "results" or "similarity", yields the
            // JSONException as the error.
            return builder.setError(e).build();
        }
    }
}
