/*
 * Checks that UpgradeDownloader reports a package the server cannot supply through its callback,
 * as a start followed by a failure that carries the file URL. It also checks how byte counts are
 * formatted.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.setting.GlobalSettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloaderTest {

    @Test
    public void aPackageTheServerLacksEndsInFailureToTheCallback() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
        CheckUpdateResponse release = new CheckUpdateResponse();
        release.versionNo = "9.9.9";
        // The path names a package that BackendServer does not have, so the download has to fail.
        release.filePath = BackendServer.shared().url() + "/download/missing.apk";
        List<String> events = new ArrayList<>();

        new UpgradeDownloader(RuntimeEnvironment.getApplication()).start(release, new DownloadCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                events.add("success");
            }

            @Override
            public void onFailure(String url, Throwable throwable, String message) {
                events.add("failure " + url);
            }
        });
        long end = System.currentTimeMillis() + 10_000;
        // Callbacks posted to the main looper run only when the test idles it, so the loop sleeps
        // and idles until two events arrive or 10 seconds pass.
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Expects exactly start and then failure, with no success; progress calls are not
        // recorded.
        assertEquals(List.of("start", "failure " + release.filePath), events);
    }

    @Test
    public void sizesShowOneDecimal() {
        UpgradeDownloader downloader = new UpgradeDownloader(RuntimeEnvironment.getApplication());
        // 1536 × 1024 = 1,572,864 bytes shows as 1.5MB and 2560 bytes as 2.5KB; for 512 bytes only
        // the B unit is checked.
        assertEquals("1.5MB", downloader.formatSize(1536L * 1024));
        assertEquals("2.5KB", downloader.formatSize(2560L));
        assertTrue(downloader.formatSize(512L).endsWith("B"));
    }
}
