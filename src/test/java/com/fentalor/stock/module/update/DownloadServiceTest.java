package com.fentalor.stock.module.update;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class DownloadServiceTest {

    @Test
    public void downloadsTheFileAtTheGivenUrl() throws Exception {
        byte[] apk = {0x50, 0x4b, 3, 4, 42};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            DownloadService service = new Retrofit.Builder().baseUrl(base)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build().create(DownloadService.class);
            assertArrayEquals(apk, service.downloadFile(base + "update/app.apk").blockingFirst().bytes());
        } finally {
            server.stop(0);
        }
    }
}
