package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The signed-in user's login records.
 */
@Keep
public class DeviceLoginBlogResponse {
    private List<DeviceLoginDetailModel> list;

    public List<DeviceLoginDetailModel> getList() {
        return list;
    }

    /**
     * One login: when ("yyyy-MM-dd HH:mm:ss") and from where. showDateTitle is set by the list
     * screen.
     */
    @Keep
    public static class DeviceLoginDetailModel {
        private String createTime;
        private String ipDetails;
        private transient boolean showDateTitle;

        public String getCreateTime() {
            return createTime;
        }

        public String getIpDetails() {
            return ipDetails;
        }

        public boolean isShowDateTitle() {
            return showDateTitle;
        }

        public void setShowDateTitle(boolean showDateTitle) {
            this.showDateTitle = showDateTitle;
        }
    }
}
