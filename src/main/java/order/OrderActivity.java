package order;

import android.content.Context;

import jump.AppJumpHelper;

/**
 * Where an order starts without a chosen stock: the app's trade tab, opened by its link.
 */
public class OrderActivity {

    public static void start(Context context) {
        AppJumpHelper.jump(context, "fentaLor-goto://main_trade");
    }
}
