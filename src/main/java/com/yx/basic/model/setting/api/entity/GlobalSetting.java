/*
 * Holds connection settings parsed by Gson from the JSON keys version, tcp_connect_ips,
 * server_urls and parameter. readDefaultSetting fills an instance from the configuration of the
 * current environment. mergeData then lays a newer setting over it, keeping existing values
 * wherever the newer one leaves a part null, empty or without a URL. ServerUrls groups per-service
 * UrlBean entries, each holding a URL and a list of IpBean addresses. IpBean carries an address
 * plus names under three language keys.
 */
package com.yx.basic.model.setting.api.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.model.http.env.EnvPrd;
import com.yx.basic.model.http.env.EnvSit;
import com.yx.basic.model.http.env.EnvUat;
import com.yx.basic.utils.Check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class GlobalSetting {
    private static final String TAG = "GlobalSetting";
    /**
     * Replaced unconditionally by mergeData, so a merged setting always takes the newer version,
     * even when that version is 0.
     */
    @SerializedName("version")
    private int version = 0;

    /**
     * tcp连接地址
     */
    @SerializedName("tcp_connect_ips")
    private List<IpBean> tcpConnectIps = new ArrayList<>();

    /**
     * May be null after parsing when server_urls is absent; mergeData creates an empty one before
     * copying entries into it.
     */
    @SerializedName("server_urls")
    private ServerUrls serverUrls;

    /**
     * Replaced as a whole by mergeData when the newer setting has one, and reset to a fresh
     * ParamConfig by readDefaultSetting.
     */
    @SerializedName("parameter")
    private ParamConfig paramConfig;

    public ParamConfig getParamConfig() {
        return paramConfig;
    }

    public ServerUrls getServerUrls() {
        return serverUrls;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this setting; after
     * readDefaultSetting or mergeData it can be the same list object another setting holds.
     */
    public List<IpBean> getTcpConnectIps() {
        return tcpConnectIps;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Lays newSetting over this one part by part, sharing references rather than copying.
     * paramConfig is replaced whole. Each URL entry except aiCenter is copied only when the newer
     * entry exists and has a non-empty URL. The TCP list is replaced only when non-empty, and
     * version is always replaced. Example: if newSetting has jy_center with url "" and a
     * quote_info_center with a real URL, only the quote entry changes and the old jy_center stays.
     */
    public void mergeData(GlobalSetting newSetting) {
        // A null argument leaves this setting unchanged, version included.
        if (newSetting == null) {
            return;
        }
        if (newSetting.getParamConfig() != null) {
            paramConfig = newSetting.getParamConfig();
        }
        if (newSetting.serverUrls != null) {
            // The write helpers below dereference their target, so without this a setting parsed
            // without server_urls would throw on the first copied entry.
            if (serverUrls == null) {
                serverUrls = new ServerUrls();
            }
            // An entry counts only if present and its URL is non-empty; the null check must come
            // first because readUrl dereferences the bean.
            if (ServerUrls.readJyCenter(newSetting.serverUrls) != null &&
                    !TextUtils.isEmpty(UrlBean.readUrl(ServerUrls.readJyCenter(newSetting.serverUrls)))) {
                ServerUrls.writeJyCenter(serverUrls, ServerUrls.readJyCenter(newSetting.serverUrls));
            }
            if (ServerUrls.readJyCenterInner(newSetting.serverUrls) != null &&
                    !TextUtils.isEmpty(UrlBean.readUrl(ServerUrls.readJyCenterInner(newSetting.serverUrls)))) {
                ServerUrls.writeJyCenterInner(serverUrls, ServerUrls.readJyCenterInner(newSetting.serverUrls));
            }
            if (ServerUrls.readQuoteInfoCenter(newSetting.serverUrls) != null &&
                    !TextUtils.isEmpty(UrlBean.readUrl(ServerUrls.readQuoteInfoCenter(newSetting.serverUrls)))) {
                ServerUrls.writeQuoteInfoCenter(serverUrls, ServerUrls.readQuoteInfoCenter(newSetting.serverUrls));
            }
            if (ServerUrls.readWjCenter(newSetting.serverUrls) != null &&
                    !TextUtils.isEmpty(UrlBean.readUrl(ServerUrls.readWjCenter(newSetting.serverUrls)))) {
                ServerUrls.writeWjCenter(serverUrls, ServerUrls.readWjCenter(newSetting.serverUrls));
            }
            if (ServerUrls.readWebCenter(newSetting.serverUrls) != null &&
                    !TextUtils.isEmpty(UrlBean.readUrl(ServerUrls.readWebCenter(newSetting.serverUrls)))) {
                ServerUrls.writeWebCenter(serverUrls, ServerUrls.readWebCenter(newSetting.serverUrls));
            }
            if (ServerUrls.readWebCenterInner(newSetting.serverUrls) != null &&
                    !TextUtils.isEmpty(UrlBean.readUrl(ServerUrls.readWebCenterInner(newSetting.serverUrls)))) {
                ServerUrls.writeWebCenterInner(serverUrls, ServerUrls.readWebCenterInner(newSetting.serverUrls));
            }
        }
        // Only a list that Check.isNotEmpty accepts replaces the current addresses; otherwise the
        // existing list is kept.
        if (Check.isNotEmpty(newSetting.tcpConnectIps)) {
            tcpConnectIps = newSetting.tcpConnectIps;
        }
        version = newSetting.version;
    }

    /**
     * 读取默认的配置
     */
    public void readDefaultSetting() {
        GlobalSetting currEnvSetting;
        // Any value other than uat or prd falls to the sit configuration.
        switch (AppConnEnvMgr.getCurrEnvValue()) {
            case "uat":
                currEnvSetting = EnvUat.INSTANCE.getEnvConfig();
                break;
            case "prd":
                currEnvSetting = EnvPrd.INSTANCE.getEnvConfig();
                break;
            default:
                currEnvSetting = EnvSit.INSTANCE.getEnvConfig();
                break;
        }
        // These fields now share references with the object returned by getEnvConfig, so later
        // changes made through this setting's list or URL objects also reach that object.
        this.version = currEnvSetting.version;
        this.tcpConnectIps = currEnvSetting.tcpConnectIps;
        this.serverUrls = currEnvSetting.serverUrls;
        // ParamConfig is built fresh here rather than taken from the environment configuration.
        paramConfig = new ParamConfig();
    }

    public void setServerUrls(ServerUrls serverUrls) {
        this.serverUrls = serverUrls;
    }

    public void setTcpConnectIps(List<IpBean> tcpConnectIps) {
        this.tcpConnectIps = tcpConnectIps;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Reloads the defaults for the environment AppConnEnvMgr currently reports, so that
     * environment must already be switched before this call.
     */
    public void switchEnvSetting(int newEnv) {
        readDefaultSetting();
    }

    /**
     * One address with display names under the keys name_cn, name_en and name_tc; getName chooses
     * among them.
     */
    @Keep
    public static class IpBean {
        @SerializedName("ip")
        private String ip;
        @SerializedName("name_cn")
        private String name_cn;
        @SerializedName("name_en")
        private String name_en;
        @SerializedName("name_tc")
        private String name_tc;

        public String getIp() {
            return ip;
        }

        /**
         * 按语言取名称（3: 英文, 2: 繁体），为空时依次回退到繁体、英文
         */
        public String getName(int lang_id) {
            // Any lang_id other than 2 or 3 starts from name_cn. Example: lang_id 3 with name_en
            // empty and name_cn "A" returns "A"; if name_cn were empty too, it tries name_tc, then
            // name_en, and can still return null or empty.
            String rst = name_cn;
            if (lang_id == 3) {
                if (!TextUtils.isEmpty(name_en)) {
                    rst = name_en;
                }
            } else if (lang_id == 2) {
                if (!TextUtils.isEmpty(name_tc)) {
                    rst = name_tc;
                }
            }
            if (TextUtils.isEmpty(rst)) {
                rst = name_tc;
                if (TextUtils.isEmpty(rst)) {
                    rst = name_en;
                }
            }
            return rst;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }

    /**
     * Groups the URL entry of each service read from the server_urls object; any entry is null
     * when its key is absent.
     */
    @Keep
    public static class ServerUrls {
        /**
         * Static package-level accessors like this one let mergeData read and write the entries of
         * another ServerUrls; each dereferences its argument, so it must not be null.
         */
        static UrlBean readJyCenterInner(ServerUrls serverUrls) {
            return serverUrls.jyCenterInner;
        }

        static void writeJyCenterInner(ServerUrls serverUrls, UrlBean bean) {
            serverUrls.jyCenterInner = bean;
        }

        @SerializedName("jy_center_inner")
        private UrlBean jyCenterInner;

        /**
         * ai的
         */
        @SerializedName("ai_center")
        private UrlBean aiCenter;

        /**
         * 交易中心
         */
        static UrlBean readJyCenter(ServerUrls serverUrls) {
            return serverUrls.jyCenter;
        }

        /**
         * 交易中心
         */
        static void writeJyCenter(ServerUrls serverUrls, UrlBean bean) {
            serverUrls.jyCenter = bean;
        }

        @SerializedName("jy_center")
        private UrlBean jyCenter;

        /**
         * 行情
         */
        static UrlBean readQuoteInfoCenter(ServerUrls serverUrls) {
            return serverUrls.quoteInfoCenter;
        }

        /**
         * 行情
         */
        static void writeQuoteInfoCenter(ServerUrls serverUrls, UrlBean bean) {
            serverUrls.quoteInfoCenter = bean;
        }

        @SerializedName("quote_info_center")
        private UrlBean quoteInfoCenter;

        static UrlBean readWjCenter(ServerUrls serverUrls) {
            return serverUrls.wjCenter;
        }

        static void writeWjCenter(ServerUrls serverUrls, UrlBean bean) {
            serverUrls.wjCenter = bean;
        }

        @SerializedName("wj_center")
        private UrlBean wjCenter;

        /**
         * h5
         */
        static UrlBean readWebCenter(ServerUrls serverUrls) {
            return serverUrls.webCenter;
        }

        /**
         * h5
         */
        static void writeWebCenter(ServerUrls serverUrls, UrlBean bean) {
            serverUrls.webCenter = bean;
        }

        /**
         * h5
         */
        @SerializedName("static_page")
        private UrlBean webCenter;

        /**
         * h5
         */
        static UrlBean readWebCenterInner(ServerUrls serverUrls) {
            return serverUrls.webCenterInner;
        }

        /**
         * h5
         */
        static void writeWebCenterInner(ServerUrls serverUrls, UrlBean bean) {
            serverUrls.webCenterInner = bean;
        }

        /**
         * h5
         */
        @SerializedName("static_page_inner")
        private UrlBean webCenterInner;

        public UrlBean getAiCenter() {
            return aiCenter;
        }

        public UrlBean getJyCenter() {
            return jyCenter;
        }

        public UrlBean getJyCenterInner() {
            return jyCenterInner;
        }

        public UrlBean getQuoteInfoCenter() {
            return quoteInfoCenter;
        }

        public UrlBean getWebCenter() {
            return webCenter;
        }

        public UrlBean getWebCenterInner() {
            return webCenterInner;
        }

        public UrlBean getWjCenter() {
            return wjCenter;
        }

        public void setAiCenter(UrlBean aiCenter) {
            this.aiCenter = aiCenter;
        }

        public void setJyCenter(UrlBean jyCenter) {
            this.jyCenter = jyCenter;
        }

        public void setJyCenterInner(UrlBean jyCenterInner) {
            this.jyCenterInner = jyCenterInner;
        }

        public void setQuoteInfoCenter(UrlBean quoteInfoCenter) {
            this.quoteInfoCenter = quoteInfoCenter;
        }

        public void setWebCenter(UrlBean webCenter) {
            this.webCenter = webCenter;
        }

        public void setWebCenterInner(UrlBean webCenterInner) {
            this.webCenterInner = webCenterInner;
        }

        public void setWjCenter(UrlBean wjCenter) {
            this.wjCenter = wjCenter;
        }
    }

    /**
     * A URL together with the IP addresses listed for it.
     */
    @Keep
    public static class UrlBean {
        /**
         * Dereferences urlBean, so callers check it for null first, as mergeData does.
         */
        static String readUrl(UrlBean urlBean) {
            return urlBean.url;
        }

        @SerializedName("url")
        private String url;
        /**
         * Starts as an immutable empty list, so adding to the result of getIps fails unless
         * parsing or setIps has supplied another list.
         */
        @SerializedName("ips")
        private List<IpBean> ips = Collections.emptyList();

        public UrlBean(String url) {
            this.url = url;
        }

        /**
         * Gson uses this no-arg constructor when present, so the ips default above survives a JSON
         * object without ips.
         */
        public UrlBean() {
        }

        /**
         * 获取域名
         */
        public String getDomain() {
            String url = getUrl();
            String httpsPrefix = "https://";
            if (url.contains(httpsPrefix)) {
                return url.replace(httpsPrefix, "");
            }
            String httpPrefix = "http://";
            if (url.contains(httpPrefix)) {
                return url.replace(httpPrefix, "");
            }
            return url;
        }

        public List<IpBean> getIps() {
            return ips;
        }

        public String getUrl() {
            return url;
        }

        public void setIps(List<IpBean> ips) {
            this.ips = ips;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
