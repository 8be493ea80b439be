/*
 * Calls onTransStart on the caller's thread, then on a pool thread fetches a session token and
 * sends each file with an HTTP PUT to a path built from bucket, folder and file name. Per-file
 * HTTP failures are reported and the loop goes on.
 */
package com.yx.basic.utils.cos;

import com.google.gson.JsonObject;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the object storage (COS): a temporary credential from the config server, then
 * each file put into the bucket under the folder; the listener hears of each file, off the main
 * thread.
 */
public class CosManager {
    private static final String USER_SERVER_BUCKET = "user-server";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String bucket;
    /**
     * "post" in any case makes the credential request a POST with an empty body; any other value
     * sends a GET.
     */
    private final String credentialMethod;

    public CosManager(String bucket, String credentialMethod) {
        this.bucket = bucket;
        this.credentialMethod = credentialMethod;
    }

    public static String getUserServerBucket() {
        return USER_SERVER_BUCKET;
    }

    public void uploadFiles(String credentialPath, String[] paths, String folder, TransferListener listener) {
        listener.onTransStart();
        SingleManager.getThreadPool().execute(() -> {
            // Strips trailing slashes from the domain, e.g. "host//" becomes "host", before the
            // credential path and "/cos/" are appended.
            String base = HttpDomainPath.getJyDomainUrl().replaceAll("/+$", "");
            try {
                String token = credential(base + credentialPath);
                for (String path : paths) {
                    upload(base, token, new File(path), folder, listener);
                }
            } catch (Exception e) {
                // Any exception, from the credential request or from an upload, ends the loop, so
                // later files are not attempted; the code is "-1".
                listener.onTransFail("-1", new CosXmlClientException(String.valueOf(e)), null, e.getMessage());
            }
        });
    }

    private String credential(String url) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if ("post".equalsIgnoreCase(credentialMethod)) {
            request.post(RequestBody.create(new byte[0]));
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            JsonObject body = SingleManager.getGson().fromJson(response.body().string(), JsonObject.class);
            // Expects a JSON body holding data.sessionToken; a missing field or a non-JSON body
            // throws, and uploadFiles reports it.
            return body.getAsJsonObject("data").get("sessionToken").getAsString();
        }
    }

    private void upload(String base, String token, File file, String folder, TransferListener listener) throws Exception {
        // The folder is joined directly between bucket and file name: bucket "b", folder "/img/"
        // and file "a.png" give /cos/b/img/a.png.
        Request request = new Request.Builder()
                .url(base + "/cos/" + bucket + folder + file.getName())
                .header("x-cos-security-token", token)
                .put(RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx reply fails only this file and returns normally, so the next file is still
            // sent.
            if (!response.isSuccessful()) {
                listener.onTransFail(String.valueOf(response.code()), null,
                        new CosXmlServiceException(response.message()), response.message());
                return;
            }
            CosXmlResult result = new CosXmlResult();
            result.accessUrl = SingleManager.getGson().fromJson(response.body().string(), JsonObject.class)
                    .get("accessUrl").getAsString();
            listener.onTransSuccess(result);
        }
    }

    public interface TransferListener {
        void onTransStart();

        void onTransSuccess(CosXmlResult result);

        void onTransFail(String errCode, CosXmlClientException clientException,
                CosXmlServiceException serviceException, String errMsg);

        void onTransProgress(long progress, long total);
    }
}
