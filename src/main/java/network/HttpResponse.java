package network;

/**
 * The answer of a request: its body, or the error.
 */
public class HttpResponse {

    /**
     * ApiService.post sets exactly one of body and error.
     */
    public String body;
    public ServiceError error;
}
