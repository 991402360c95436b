/*
 * Runs LivenessRequestHandler.process against local HTTP servers and checks both the liveness
 * status and the error code. A helper sends one grey image as both images and asserts the status.
 * The cases are a passing stub service, an answer with no code, server codes 1 and 2, a port with
 * no listener, and a call with no context.
 */
package com.ralnevio.facesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import enums.ErrorType;
import enums.LivenessStatus;
import java.net.InetSocketAddress;
import liveness.LivenessResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdk.SdkInfo;
import stubserver.FaceServiceServer;

@RunWith(RobolectricTestRunner.class)
public class LivenessRequestHandlerTest {

    private static ErrorType process(String url, LivenessStatus expected) {
        Bitmap image = MatchServiceTest.grey(120);
        // The same bitmap is passed as both images.
        LivenessResult result = new LivenessRequestHandler(new LivenessRequestHandler.LivenessConfig(url, false))
                .process(RuntimeEnvironment.getApplication(), image, image, 32, "session-1", 0, false);
        assertEquals(expected, result.getLiveness());
        // Returns null when there is no error, so a passing case can use assertNull.
        return result.getError() == null ? null : result.getError().getCode();
    }

    @Test
    public void processPassesAndTurnsEveryFailureIntoAnError() throws Exception {
        // Sets the key on the SdkInfo singleton to the value FaceServiceServer is built with.
        SdkInfo.getInstance().requestKey = "test-key";
        FaceServiceServer server = new FaceServiceServer("test-key");
        // Answers "{}" under /none, else {"code":<first path letter>}
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // charAt(1) is the character after the slash, so "/1" answers {"code":1} and "/2"
            // answers {"code":2}.
            byte[] answer = (path.startsWith("/none") ? "{}" : "{\"code\":" + path.charAt(1) + "}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        other.start();
        String otherUrl = "http://127.0.0.1:" + other.getAddress().getPort();
        try {
            assertNull(process(server.url(), LivenessStatus.PASSED));
            // An answer with no code still fails, and the handler reports it as API_CALL_FAILED.
            assertEquals(ErrorType.API_CALL_FAILED, process(otherUrl + "/none", null));
            assertEquals(ErrorType.NO_LICENSE, process(otherUrl + "/1", null));
            assertEquals(ErrorType.PROCESSING_FAILED, process(otherUrl + "/2", null));
            // Port 1 on loopback normally refuses the connection, which exercises the
            // connection-failure path.
            assertEquals(ErrorType.API_CALL_FAILED, process("http://127.0.0.1:1", null));
            // No context: brightness and battery level are sent as -1.
            LivenessRequestHandler handler = new LivenessRequestHandler(new LivenessRequestHandler.LivenessConfig(server.url(), false));
            // Also sets detectorOption to true, so the passing path runs with the other detector
            // choice.
            handler.detectorOption = true;
            Bitmap image = MatchServiceTest.grey(120);
            assertEquals(LivenessStatus.PASSED, handler.process(null, image, image, 32, "session-1", 0, false).getLiveness());
        } finally {
            // Both servers stop even when an assertion fails; stop(0) does not wait for open
            // exchanges.
            server.stop();
            other.stop(0);
        }
    }
}
