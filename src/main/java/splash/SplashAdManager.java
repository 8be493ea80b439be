/*
 * Keeps the launch ad on the device between starts: updateAd fetches the server's ad on an io
 * thread, stores it as Gson JSON in the "splash_ad" preferences and downloads its image into the
 * app's files folder, while hasAd, getAdData and getAdImageFile read back what was stored.
 * shouldSkipAd and markAdShown share a stored day text, so the launcher calls markAdShown after
 * showing the ad to hide it until the date changes. All state lives in the preferences and the
 * image file, not in fields.
 */
package splash;

import android.content.Context;
import android.text.TextUtils;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.model.http.engine.HttpEngine;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The launch screen's advertisement: the server's current ad and its image are kept on the
 * device, so the next start can show them at once. An ad is shown at most once a day.
 */
public final class SplashAdManager {
    private static final String TAG = "SplashAdManager";
    /**
     * Holds the ad as JSON; an empty string means no ad, which is how updateAd clears it.
     */
    private static final String KEY_AD = "key_splash_ad";
    private static final String KEY_SHOWN_DAY = "key_splash_ad_shown_day";

    interface Api {
        @GET("config/api/get-splash-ad")
        Observable<BaseResponse<AdvertisementData>> getSplashAd();

        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    private static final SharedPrefsTools prefs = new SharedPrefsTools("splash_ad");

    private SplashAdManager() {
    }

    /** Whether an ad is stored. */
    public static boolean hasAd() {
        return getAdData() != null;
    }

    public static AdvertisementData.Data getAdData() {
        // Decodes the JSON on every call; nothing is cached.
        String json = prefs.getString(KEY_AD, "");
        return json.isEmpty() ? null : SingleManager.getGson().fromJson(json, AdvertisementData.Data.class);
    }

    public static File getAdImageFile(Context context) {
        // The file name is fixed, so each new ad's image takes the place of the last one.
        return new File(context.getFilesDir(), "splash/ad_image");
    }

    /** Whether the ad was already shown today. */
    public static boolean shouldSkipAd() {
        // The stored day defaults to empty and so never matches; after markAdShown the two texts
        // match until the local date changes.
        return TextUtils.equals(today(), prefs.getString(KEY_SHOWN_DAY, ""));
    }

    public static void markAdShown() {
        prefs.saveString(KEY_SHOWN_DAY, today());
    }

    /**
     * Fetches the server's current ad in the background and stores it with its image; with no ad
     * on the server the stored one is dropped.
     */
    public static void updateAd(Context context) {
        File image = getAdImageFile(context.getApplicationContext());
        Api api = HttpEngine.create(HttpDomainPath.getJyDomainUrl(), Api.class);
        // There is no observeOn, so the handler below also runs on the io thread, and
        // blockingSingle later holds that thread until the download answers.
        api.getSplashAd()
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // A failed response keeps the stored ad and image as they are.
                    if (!response.isSuccess()) {
                        return;
                    }
                    AdvertisementData.Data ad = response.getData() == null ? null : response.getData().getSplashAd();
                    // An ad without an image URL counts as no ad.
                    if (ad == null || TextUtils.isEmpty(ad.getImageUrl())) {
                        prefs.saveString(KEY_AD, "");
                        image.delete();
                        return;
                    }
                    // Read before the new ad is saved, so the old image URL can decide whether to
                    // download again.
                    AdvertisementData.Data old = getAdData();
                    prefs.saveString(KEY_AD, SingleManager.getGson().toJson(ad));
                    // Downloads again when the URL changed or the file is missing, for example
                    // after an earlier download failed.
                    if (old == null || !TextUtils.equals(old.getImageUrl(), ad.getImageUrl()) || !image.exists()) {
                        // the launcher shows the ad only once its image is on the device
                        image.delete();
                        // An exception from the download or the save ends in the error handler and
                        // leaves the new ad stored without an image; the next updateAd downloads
                        // it again because the file does not exist.
                        save(api.download(ad.getImageUrl()).blockingSingle(), image);
                    }
                }, throwable -> YXLog.e(TAG, throwable));
    }

    private static void save(ResponseBody body, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Writing to a ".part" file and renaming it afterwards means the image file appears only
        // once the copy has finished.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // The target was deleted just before save is called, so the rename does not have to
        // replace a file.
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private static String today() {
        // Uses the local time zone; Locale.US keeps the digits plain, so each day is compared as
        // eight digits.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
