/*
 * When run, uploads a recorded liveness video file to the server, tagged with the reason recording
 * ended, and then deletes the file. The tag and the capture callback's id and try id go into the
 * query string, and the file bytes are posted as video/mp4 through PlainRequestService.
 */
package com.ralnevio.facesdk.service;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import network.HttpResponse;

import logging.Logger;
import util.Utils;

public class VideoUploadTask implements Runnable {

    public final PlainRequestService service;
    public final String filePath;
    public final int reason;
    public final boolean isVersionLessThanV100;
    public final FaceServiceCallbacks.CaptureCallback callback;

    public VideoUploadTask(
            PlainRequestService service,
            String filePath,
            int reason,
            boolean isVersionLessThanV100,
            FaceServiceCallbacks.CaptureCallback captureCallback
    ) {
        this.service = service;
        this.filePath = filePath;
        this.reason = reason;
        this.isVersionLessThanV100 = isVersionLessThanV100;
        this.callback = captureCallback;
    }

    @Override
    public void run() {
        File videoFile = new File(filePath);
        // A missing file ends the task silently: nothing is posted, logged or deleted.
        if (!videoFile.exists()) return;

        String tag;
        // Reason codes 0 to 3 each choose a tag, and any other code gives unknown. For example,
        // reason 2 with isVersionLessThanV100 false yields liveness_timeout.
        switch (reason) {
            case 0:
                tag = "default";
                break;
            case 1:
                tag = "aborted";
                break;
            case 2:
                tag = "timeout";
                break;
            case 3:
                tag = "inactive";
                break;
            default:
                tag = "unknown";
        }

        if (!isVersionLessThanV100) {
            tag = "liveness_" + tag;
        }

        String url = String.format(
                "%s%s?tag=%s&id=%s&try_id=%s",
                service.baseUrl, "/api/liveness", tag, callback.getId(), callback.getTryId()
        );

        Map<String, String> headers = Collections.singletonMap("Content-Type", "video/mp4");

        // The callback is read only for its id and try id; deliverResult is never called from this
        // task.
        HttpResponse response = service.post(url, headers, Utils.readFile(this.filePath));

        Logger.log(String.format("Liveness video has been uploaded, response: %s | error: %s", response.body, response.error != null ? response.error.getMessage() : "null"));

        // The file is deleted whether or not the upload succeeded; the outcome is only logged.
        videoFile.delete();
    }

}
