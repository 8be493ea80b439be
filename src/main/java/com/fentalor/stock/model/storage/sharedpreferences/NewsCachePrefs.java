/*
 * Caches news id lists, their language types and an industry-list response in one lazily created
 * SharedPrefsTools store named "cache_yxzq". Save methods turn their argument into JSON with the
 * shared Gson instance and store it as a string. The id getters return that raw JSON string, so
 * callers parse it themselves. getIndustryList parses its JSON back into an IndusTryListResponse.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import android.text.TextUtils;

import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;

import java.util.List;

import kline.settings.KLineSettingsPrefs;

public abstract class NewsCachePrefs {

    private static volatile SharedPrefsTools cachePrefs;

    /**
     * The key is a fixed prefix plus the flash number, e.g. flash 3 reads
     * "news_recommend_flash_id_3", the same key saveRecommendFlashIds writes for 3.
     */
    public static String getRecommendFlashId(int flash){
        String recommendIdKey = "news_recommend_flash_id_"+flash;
        return getCachePrefs().getString(recommendIdKey);
    }

    public static  String getBannerId(){
        return getCachePrefs().getString("news_banner_id");
    }

    public static String getOptionalId(){
        return getCachePrefs().getString("news_optional_id");
    }

    /**
     * Stored under "news_flash_id" as Gson JSON, the key getFlashId returns.
     */
    public static void saveFlashIds(List ids){
        getCachePrefs().saveString("news_flash_id",SingleManager.getGson().toJson(ids));
    }

    public static String getRecommendId(){
        return getCachePrefs().getString("news_recommend_id");
    }

    public static void saveRecommendFlashIds(List ids,int flash){
        String recommendIdKey = "news_recommend_flash_id_"+flash;
        getCachePrefs().saveString(recommendIdKey,SingleManager.getGson().toJson(ids));
    }

    public static String getFlashId(){
        return getCachePrefs().getString("news_flash_id");
    }
    /**
     * Ids and language go to two separate keys; the language is not part of the id key, so a later
     * save for another language overwrites the earlier ids.
     */
    public static void saveOptionalIds(List ids,int lang){
        getCachePrefs().saveString("news_optional_id",SingleManager.getGson().toJson(ids));
        getCachePrefs().saveInteger("news_optional_lang_type_id",lang);
    }

    public static void saveIndustryList( IndusTryListResponse response){
        getCachePrefs().saveString("industry_list_response_id", SingleManager.getGson().toJson(response));
    }

    public static void saveRecommendIds(List ids,int lang){
        getCachePrefs().saveString("news_recommend_id",SingleManager.getGson().toJson(ids));
        getCachePrefs().saveInteger("news_recommend_lang_type_id",lang);
    }

    /**
     * Returns 0 when no recommend language has been saved yet.
     */
    public static int getRecommendLangType(){
        return getCachePrefs().getInteger("news_recommend_lang_type_id",0);
    }

    /**
     * Double-checked lazy creation: the volatile field lets other threads see the finished
     * instance, and the second null check inside the lock stops two first callers from both
     * creating one. The monitor used is KLineSettingsPrefs.class.
     */
    private static SharedPrefsTools getCachePrefs() {
        if (cachePrefs == null) {
            synchronized (KLineSettingsPrefs.class) {
                if (cachePrefs == null) {
                    cachePrefs = new SharedPrefsTools("cache_yxzq");
                }
            }
        }

        return cachePrefs;
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; otherwise the JSON is
     * parsed into the response type.
     */
    public static IndusTryListResponse getIndustryList() {
        String json= getCachePrefs().getString("industry_list_response_id");
        if (!TextUtils.isEmpty(json)){
            return  SingleManager.getGson().fromJson(json,IndusTryListResponse.class);
        }
        return null;
    }

    /**
     * Returns 0 when no optional-news language has been saved yet.
     */
    public static int getOptionalLangType(){
        return getCachePrefs().getInteger("news_optional_lang_type_id",0);
    }
}
