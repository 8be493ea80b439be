/*
 * Stores log events in ElkLogDao, starts LogUploadService against the local BackendServer, and
 * waits until the store is empty. It then checks that the server logged both events.
 */
package com.yx.basic.common;

import static org.junit.Assert.assertTrue;

import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadServiceTest {

    @Before
    public void pointAtStandIn() throws Exception {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, BackendServer.shared().url());
        GlobalSettingManager.get().switchEnvSetting(0);
    }

    @Test
    public void storedEventsAreSentOnceAndDropped() throws Exception {
        ElkLog log = new ElkLog();
        log.setType("UpgradeError");
        log.setDesc("disk full");
        ElkLogDao.insert(log);
        // The same object is inserted twice, and the server is expected to receive two events, so
        // each insert adds a separate stored entry.
        ElkLogDao.insert(log);

        LogUploadService.startUpload(1);
        // The upload runs asynchronously, so the store is polled every 50 ms for up to ten
        // seconds; if time runs out, the assertion below fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!ElkLogDao.all().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertTrue(ElkLogDao.all().isEmpty());
        assertTrue(BackendServer.shared().log.contains("received 2 log events"));
    }
}
