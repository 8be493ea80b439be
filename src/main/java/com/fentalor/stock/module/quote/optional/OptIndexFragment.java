/*
 * Shows three index plate items for one market, fed by a live quote stream that runs only while
 * the fragment is visible. The market comes from the arguments, defaulting to "hk". loadQuotes
 * drops any old subscription, and for "us" it checks account, declaration and US index permission
 * first, showing a no-permission panel if a check fails. The panel's button steers the user
 * through login, account opening or the declaration, and quotes reload after the declaration
 * screen returns. The permission level picks the polling interval and whether push updates are
 * enabled.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.PlateIndexHelper;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import theme.DrawableLoader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding4.view.RxView;

import kotlin.Unit;

import jump.AppJumpHelper;

public class OptIndexFragment extends BaseFragment {

    private PlateIndexHelper plateHelper;
    private String market;
    private View plateItem1;
    private View plateItem2;
    private View plateItem3;
    private ImageView bgImage;
    private TextView tipText;
    private TextView actionButton;
    private View noPermissionLayout;
    /**
     * Handle for the current stream subscription; loadQuotes replaces it and dispose cancels it.
     */
    private Disposable streamDisposable;

    public OptIndexFragment() {
    }

    /**
     * The market is stored under "key_market", the same key initBaseView reads back.
     */
    public static OptIndexFragment newInstance(String market) {
        Bundle bundle = new Bundle();
        bundle.putString("key_market", market);
        OptIndexFragment fragment = new OptIndexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_plate;
    }

    @Override
    protected void initBaseView(View mRoot) {
        super.initBaseView(mRoot);
        Bundle arguments = getArguments();
        // Without arguments the view lookups and click wiring are skipped, so market, plateHelper
        // and the views all stay null.
        if (arguments == null) {
            return;
        }
        market = arguments.getString("key_market", "hk");
        plateHelper = new PlateIndexHelper(getActivity(), market);

        plateItem1 = mRoot.findViewById(R.id.plate_item_1);
        plateItem2 = mRoot.findViewById(R.id.plate_item_2);
        plateItem3 = mRoot.findViewById(R.id.plate_item_3);
        noPermissionLayout = mRoot.findViewById(R.id.no_permission_layout);
        bgImage = mRoot.findViewById(R.id.bg_iv);
        tipText = mRoot.findViewById(R.id.tip_tv);
        actionButton = mRoot.findViewById(R.id.btn_tv);


        bgImage.setOnClickListener(OptIndexFragment::onBgClick);
        // throttleFirst keeps the first click and ignores further clicks for 500 ms, so a double
        // tap does not open two screens.
        RxView.clicks(actionButton)
                .throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                    // Leads the user through login, account opening and the quote declaration
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (!SingleManager.getUserInfo().isLogin()) {
                            LoginActivity.start(getContext());
                            return;
                        }

                        if (!SingleManager.getUserInfo().isOpenedAccount()) {
                            AppJumpHelper.jump(mActivity, "fentaLor-goto://main_trade");
                            return;
                        }

                        // The 2 bit of the extend status marks the declaration: a status of 3
                        // gives 3 & 2 = 2 (declared), and a status of 1 gives 0 (not declared).
                        boolean hasDeclared = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;

                        if (!hasDeclared) {
                            // Quotes are reloaded whatever the result, so the panel reflects the
                            // status the declaration screen leaves behind.
                            UsQuoteStatementActivity.startForResult(requireActivity(), (activity, requestCode, resultCode, data) -> {
                                onStatementResult(activity, requestCode, resultCode, data);
                            });
                        } else {
                            AppJumpHelper.jump(mActivity, "fentaLor-goto://main_trade");
                        }
                    }

                    private void onStatementResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
                        loadQuotes();
                    }
                });

    }

    private static void onBgClick(View v) {
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        // The stream exists only while the fragment is visible, so hidden pages send no quote
        // traffic.
        if (isVisible) {
            loadQuotes();
        } else {
            dispose();
        }
    }

    public void loadQuotes() {
        // The previous subscription is cancelled first, so at most one stream is watched at a
        // time.
        dispose();

        if ("us".equals(market)) {
            // The panel is hidden up front and comes back only through showNoPermission; when the
            // current US permission is below the highest, the method returns with the panel hidden
            // and no stream.
            noPermissionLayout.setVisibility(View.GONE);
            if (!SingleManager.getUserInfo().isOpenedAccount()) {
                showNoPermission(ResUtils.getTopString(R.string.us_index_quote_open_account_tip),
                        ResUtils.getTopString(R.string.quote_open_account));
                return;
            }

            boolean hasDeclared = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
            if (!hasDeclared) {
                showNoPermission(ResUtils.getTopString(R.string.quote_declare_tips), ResUtils.getTopString(R.string.quote_declare));
                return;
            }

            if (SingleManager.getUserInfo().getUSIndexQuotePermission() < SingleManager.getUserInfo().getHighestUSIndexQuotePermission()) {
                return;
            }
            // Past the checks above, only a US index permission of exactly 2 goes on to the
            // stream.
            if (SingleManager.getUserInfo().getUSIndexQuotePermission() != 2) {
                showNoPermission(ResUtils.getTopString(R.string.us_index_quote_open_account_tip), ResUtils.getTopString(R.string.quote_open_account));
                return;
            }
        }

        // Other markets use their own quote permission; "us" replaces it with the US index
        // permission.
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(market);
        if ("us".equals(market)) {
            quotePermission = SingleManager.getUserInfo().getUSIndexQuotePermission();
        }
        // A level of 1 is treated like 0, so it gets the delayed polling path below.
        if (quotePermission == 1) {
            quotePermission = 0;
        }

        SubscribableStream<RealtimeStream> stream = QuoteManager.buildRealtimeStream(Arrays.asList(plateHelper.getStockIds()), 1, quotePermission);
        int intervalSec;
        // Level 0 polls at the delayed-quote frequency with push off. Any higher level, such as a
        // US permission of 2, uses the resend frequency with push on.
        if (quotePermission == 0) {
            intervalSec = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            stream.setSubscribeEnable(false);
        } else if (quotePermission == 1) {
            intervalSec = 0;
            stream.setSubscribeEnable(false);
        } else {
            intervalSec = GlobalSettingManager.get().getQuoteResendFreq();
            stream.setSubscribeEnable(true);
        }

        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, intervalSec)
                .filter(OptIndexFragment::isValidStream)
                .filter(OptIndexFragment::hasStreamInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onNext(RealtimeStream realtimeStream) {
                        super.onNext(realtimeStream);
                        // The first three infos are bound in order to the three plate item views.
                        plateHelper.setInfos(realtimeStream.getInfos());
                        plateHelper.bindItem(0, plateItem1);
                        plateHelper.bindItem(1, plateItem2);
                        plateHelper.bindItem(2, plateItem3);
                    }

                    @Override
                    public void onSubscribe(Disposable subscribe) {
                        super.onSubscribe(subscribe);
                        // The handle is captured on subscribe, so dispose can cancel the stream
                        // even before any data arrives.
                        streamDisposable = subscribe;
                    }
                });
    }

    private static boolean hasStreamInfos(RealtimeStream realtimeStream) {
        return realtimeStream.getInfos() != null;
    }

    private static boolean isValidStream(RealtimeStream realtimeStream) {
        return realtimeStream.isSuccessed() && realtimeStream.isDataSource();
    }

    private void showNoPermission(String tips, String btnText) {
        noPermissionLayout.setVisibility(View.VISIBLE);
        // The background image loads only when the theme loader allows images; the tip and button
        // text are always set.
        if (DrawableLoader.getInstance().shouldShowImages()) {
            ImageLoader.loadResourceImage(getContext(), R.drawable.us_index_no_permission, bgImage);
        }

        tipText.setText(tips);
        actionButton.setText(btnText);
    }

    private void dispose() {
        // This guard covers both the time before any load and a subscription that has already
        // ended.
        if (streamDisposable != null && !streamDisposable.isDisposed()) {
            streamDisposable.dispose();
        }
    }
}
