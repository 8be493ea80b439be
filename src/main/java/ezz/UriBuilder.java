package ezz;

import android.net.Uri;

import com.yx.basic.bean.KeyValue;

import jump.AppJumpHelper;

/**
 * Builds the app's deep links: the path's first segment becomes the page, the pairs its query.
 */
public final class UriBuilder {
    private UriBuilder() {
    }

    public static Uri build(String path, KeyValue... params) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(AppJumpHelper.GOTO_SCHEME)
                .authority(path.startsWith("/") ? path.substring(1) : path);
        for (KeyValue param : params) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }
}
