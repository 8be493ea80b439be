/*
 * Tests how GlobalSetting fills in its server URLs. It covers the AppConnEnvMgr.SERVER_PROPERTY
 * system property sending every server to one address, an environment switch through
 * AppConnEnvMgr, and merging a newer setting into the defaults. The property is process-wide, so
 * each test that depends on it sets or clears it itself.
 */
package com.yx.basic.model.setting.api.entity;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.yx.basic.common.AppConnEnvMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingTest {

    @Test
    public void serverSettingPointsEveryServerAtThisMachine() {
        System.setProperty(AppConnEnvMgr.SERVER_PROPERTY, "http://127.0.0.1:9");
        try {
            GlobalSetting setting = new GlobalSetting();
            setting.readDefaultSetting();
            assertEquals("http://127.0.0.1:9", setting.getServerUrls().getJyCenter().getUrl());
            assertEquals("127.0.0.1:9", setting.getServerUrls().getWebCenter().getDomain());
        } finally {
            System.clearProperty(AppConnEnvMgr.SERVER_PROPERTY);
        }
    }

    @Test
    public void environmentSwitchReadsThatEnvironment() {
        // without the setting that points every server at this machine, as an earlier test leaves it
        System.clearProperty(AppConnEnvMgr.SERVER_PROPERTY);
        AppConnEnvMgr.setCurrEnvValue("uat");
        GlobalSetting setting = new GlobalSetting();
        setting.switchEnvSetting(0);
        assertEquals("https://uat.stockapp.example", setting.getServerUrls().getJyCenter().getUrl());
        assertEquals("UAT", AppConnEnvMgr.getCurrEnvName());
    }

    @Test
    public void mergeKeepsWhatTheNewSettingLacks() {
        GlobalSetting setting = new GlobalSetting();
        setting.readDefaultSetting();
        GlobalSetting update = new Gson().fromJson("{\"version\":3,\"server_urls\":{\"jy_center\":{\"url\":\"http://trade.test\"},"
                + "\"web_center\":{\"url\":\"\"}},\"tcp_connect_ips\":[]}", GlobalSetting.class);
        // The merge takes version 3 and the new jy_center url, but the empty web_center url leaves
        // the default prd url in place.
        setting.mergeData(update);
        assertEquals(3, setting.getVersion());
        assertEquals("http://trade.test", setting.getServerUrls().getJyCenter().getUrl());
        assertEquals("https://prd.stockapp.example", setting.getServerUrls().getWebCenter().getUrl());
    }
}
