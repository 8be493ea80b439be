/*
 * Shows a stock's company profile tab: industry, change rate, company facts, top shareholders, and
 * tables of dividends, buybacks and share splits or consolidations. initBaseView finds the shared
 * StockDetailViewModel, binds each section's views, then starts two requests. The first fills the
 * profile and the shareholder list; the single response of the second fills the dividend,
 * repurchase and split tables. Each list section pairs a StateLayout for loading, error and empty
 * states with an adapter that shows displayLimit rows while collapsed, plus a more button that
 * toggles the adapter's display mode. US stocks get the more buttons; section titles of other
 * markets get arrows that open web pages keyed by the stock id.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.DividendAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.RepurchaseAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.SplitJoinAdapter;
import com.fentalor.stock.module.quote.stockquote.adapter.StockLegalAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.StockProfileResponse;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding4.view.RxView;
import kotlin.Unit;
import link.IpoUrlBuilder;
import observer.ResponseObserver;

public class ProfileFragment extends BaseStockTabFragment {

    private TextView industryNameTv, changeRateTv, companyNameTv, launchDateTv, chairmanTv, shareholdersMoreTv,
            dividendMoreTv, repurchaseMoreTv, splitJoinMoreTv, repurchaseCurrencyTv;
    private ExpandableTextView businessTv;
    private View publishDataView;
    private StockDetailViewModel viewModel;

    private NewsHttpLoader httpLoader;
    private StateLayout shareholderState, dividendState;
    private StateLayout repurchaseState, splitJoinState;

    private StockLegalAdapter legalAdapter;
    private DividendAdapter dividendAdapter;
    private RepurchaseAdapter repurchaseAdapter;
    private SplitJoinAdapter splitJoinAdapter;
    /**
     * Rows shown while a list is collapsed. The 3 here is replaced in initBaseView (3 for US
     * stocks, 5 otherwise) before any adapter is constructed, because each adapter receives this
     * value in its constructor.
     */
    private int displayLimit = 3;
    private LinearLayout dividendLayout, repurchaseLayout, splitJoinLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_profile;
    }

    @Override
    public int getTabId() {
        return 400;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Share the view model of the enclosing StockDetailFragment, if there is one
        Fragment parent = this;
        // Walks up the parent chain until it reaches the first StockDetailFragment or runs out of
        // parents. When no such ancestor exists the loop ends with parent set to null.
        while (parent != null) {
            parent = parent.getParentFragment();
            if (parent instanceof StockDetailFragment)
                break;
        }
        // With no StockDetailFragment ancestor, the view model is scoped to this fragment alone,
        // so it is not shared with any other tab.
        viewModel = new ViewModelProvider(parent == null ? this : parent)
                .get(StockDetailViewModel.class);
        httpLoader = new NewsHttpLoader();
        // Must run before the bind methods, which pass displayLimit to the adapters and read
        // viewModel.stock.
        displayLimit = viewModel.stock.isUSStock() ? 3 : 5;

        // Views are bound before the loads start because the response callbacks write into these
        // fields and would hit null references otherwise.
        bindProfileViews(view);
        bindShareholderViews(view);
        bindDividendViews(view);
        loadProfile();
        loadDividendsAndRepurchases();
    }

    private void bindProfileViews(View rootView) {
        industryNameTv = rootView.findViewById(R.id.industry_name_tv);
        changeRateTv = rootView.findViewById(R.id.profile_roc);
        companyNameTv = rootView.findViewById(R.id.company_name_tv);
        launchDateTv = rootView.findViewById(R.id.launch_date_tv);
        chairmanTv = rootView.findViewById(R.id.company_chairman_tv);
        businessTv = rootView.findViewById(R.id.major_business_tv);
        publishDataView = rootView.findViewById(R.id.tv_publish_data);
        // For a US stock the arrow drawable below is null and the click handler returns early, so
        // the title looks and acts as plain text.
        publishDataView.setOnClickListener(this::openPublishDataPage);
        TextView companyProfile = rootView.findViewById(R.id.tv_company_profile);
        ResUtils.setRightDrawable(mActivity, companyProfile,
                viewModel.stock.isUSStock() ? null : ResUtils.getTopDrawable(R.drawable.arrow),
                UIUtil.dip2px(14), UIUtil.dip2px(14));
        companyProfile.setOnClickListener(this::openCompanyBrief);
    }

    private void openPublishDataPage(View view) {
        // The IPO page URL is built from the upper-cased market, an empty second argument and the
        // stock code.
        String url = IpoUrlBuilder.build(viewModel.stock.getMarket().toUpperCase(), "",
                viewModel.stock.getCode());

        CommonWebViewActivity.start(getContext(), "", url);
    }

    private void openCompanyBrief(View view) {
        // US stocks have no brief page; this early return matches the missing arrow set in
        // bindProfileViews.
        if (viewModel.stock.isUSStock()) {
            return;
        }
        CommonWebViewActivity.start(mActivity, "", String.format(
                HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/detail/%s"), viewModel.stock.getId()));
    }

    private void bindShareholderViews(View rootView) {
        final Stock stock = viewModel.stock;
        shareholdersMoreTv = rootView.findViewById(R.id.shareholders_more_tv);
        // The more button starts visible only for US stocks; showShareholders can later hide it,
        // but nothing in this class shows it again.
        shareholdersMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        shareholderState = rootView.findViewById(R.id.state_share_layout);
        shareholderState.setOnReloadListener(this::reloadShareholders);
        TextView tvLegendTitle = rootView.findViewById(R.id.tv_legend_title);
        // The view id and the variable name differ; the label's text depends on the market and is
        // set below.
        TextView tvLabel1 = rootView.findViewById(R.id.tv_legend_label4);
        // Hong Kong stocks title the section as major shareholders, and every other market uses
        // the generic holder title.
        tvLegendTitle.setText(stock.isHKStock() ? R.string.stock_detail_major_shareholder : R.string.stock_holder);
        ResUtils.setRightDrawable(mActivity, tvLegendTitle,
                stock.isUSStock() ? null : ResUtils.getTopDrawable(R.drawable.arrow),
                UIUtil.dip2px(14), UIUtil.dip2px(14));
        tvLegendTitle.setOnClickListener(v -> openShareholderPage(stock, v));
        rootView.findViewById(R.id.tv_legend_title_arrow).setVisibility(stock.isUSStock() ? View.INVISIBLE : View.VISIBLE);
        tvLabel1.setText(stock.isHKStock() ? R.string.stock_detail_interests : R.string.changes_piles_held);
        shareholderState.setEmptySrc(R.drawable.ic_empty_news_light);
        shareholderState.setEmptyText(R.string.empty_default);
        shareholdersMoreTv.setOnClickListener(this::toggleShareholderExpand);
        final RecyclerView shareholderView = rootView.findViewById(R.id.legal_recycler_view);
        shareholderView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter receives the stock together with displayLimit, so its rows can be laid out
        // for the stock's market.
        legalAdapter = new StockLegalAdapter(mActivity, displayLimit, stock);
        shareholderView.setAdapter(legalAdapter);
        // A tap on any row is routed to the more button, see onLegalItemClick.
        legalAdapter.setOnItemClickListener(this::onLegalItemClick);
    }

    private void openShareholderPage(Stock stock, View view) {
        if (stock.isUSStock()) {
            return;
        }
        CommonWebViewActivity.start(mActivity, "", String.format(
                HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/shareholder/%s"), viewModel.stock.getId()));
    }

    private void onLegalItemClick(int pos, Object item) {
        // performClick runs the more button's click listener, so tapping a row toggles expand and
        // collapse just as the button does; the row position and item are ignored.
        shareholdersMoreTv.performClick();
    }

    private void bindDividendViews(View rootView) {
        final Stock stock = viewModel.stock;
        dividendLayout = rootView.findViewById(R.id.dividend_layout);
        dividendState = rootView.findViewById(R.id.state_dividend_layout);
        dividendState.setOnReloadListener(this::reloadDividends);
        TextView tvBonustransfer = rootView.findViewById(R.id.tv_bonus_transfer);
        ResUtils.setRightDrawable(mActivity, tvBonustransfer,
                stock.isUSStock() ? null : ResUtils.getTopDrawable(R.drawable.arrow),
                UIUtil.dip2px(14), UIUtil.dip2px(14));
        tvBonustransfer.setOnClickListener(v -> openDividendPage(stock, v));
        rootView.findViewById(R.id.tv_bonus_transfer_arrow).setVisibility(stock.isUSStock() ? View.INVISIBLE : View.VISIBLE);
        RecyclerView dividendView = rootView.findViewById(R.id.dividend_recycler_view);
        dividendView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The anonymous subclass sends binding back through the field. This works because
        // onBindView runs only during layout, which happens after the field has been assigned.
        dividendAdapter = new DividendAdapter(mActivity, displayLimit) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                dividendAdapter.bindItemView((DividendAdapter.ViewHolder) holder, position);
            }
        };
        dividendAdapter.setOnItemClickListener(this::onDividendItemClick);
        dividendView.setAdapter(dividendAdapter);
        dividendMoreTv = rootView.findViewById(R.id.dividend_more_tv);
        // As with shareholders, the more buttons of all three tables are shown only for US stocks
        // and may be hidden later once the data size is known.
        dividendMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        dividendMoreTv.setOnClickListener(this::toggleDividendExpand);

        repurchaseLayout = rootView.findViewById(R.id.repurchase_layout);
        repurchaseState = rootView.findViewById(R.id.state_repurchase_layout);
        repurchaseState.setOnReloadListener(this::reloadRepurchases);
        repurchaseCurrencyTv = rootView.findViewById(R.id.tv_repurchase_currency);
        ResUtils.setRightDrawable(mActivity, repurchaseCurrencyTv,
                stock.isUSStock() ? null : ResUtils.getTopDrawable(R.drawable.arrow),
                UIUtil.dip2px(14), UIUtil.dip2px(14));
        repurchaseCurrencyTv.setOnClickListener(v -> openRepurchasePage(stock, v));
        // For US stocks the dividend and repurchase arrows become INVISIBLE and keep their space,
        // while the split arrow below becomes GONE and collapses.
        rootView.findViewById(R.id.tv_repurchase_currency_arrow)
                .setVisibility(stock.isUSStock() ? View.INVISIBLE : View.VISIBLE);
        final RecyclerView repurchaseView = rootView.findViewById(R.id.repurchase_recycler_view);
        repurchaseView.setLayoutManager(new LinearLayoutManager(mActivity));
        repurchaseAdapter = new RepurchaseAdapter(mActivity, displayLimit);
        repurchaseAdapter.setOnItemClickListener(this::onRepurchaseItemClick);
        repurchaseView.setAdapter(repurchaseAdapter);
        repurchaseMoreTv = rootView.findViewById(R.id.repurchase_more_tv);
        repurchaseMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        repurchaseMoreTv.setOnClickListener(this::toggleRepurchaseExpand);

        splitJoinLayout = rootView.findViewById(R.id.split_join_layout);
        splitJoinState = rootView.findViewById(R.id.state_split_join_layout);
        splitJoinState.setOnReloadListener(this::reloadSplitJoin);
        TextView foldJoinTv = rootView.findViewById(R.id.tv_fold_join_stock);
        ResUtils.setRightDrawable(mActivity, foldJoinTv,
                stock.isUSStock() ? null : ResUtils.getTopDrawable(R.drawable.arrow),
                UIUtil.dip2px(14), UIUtil.dip2px(14));
        rootView.findViewById(R.id.tv_fold_join_stock_arrow).setVisibility(
                stock.isUSStock() ? View.GONE : View.VISIBLE);
        foldJoinTv.setOnClickListener(v -> openSplitJoinPage(stock, v));
        // This compares against the lowercase string "us" exactly, unlike the isUSStock checks
        // used elsewhere. The announcement column is hidden for that market, and the effective
        // date aligns to the start instead of the end.
        rootView.findViewById(R.id.label_board_announcement).setVisibility(
                TextUtils.equals("us", stock.getMarket()) ? View.GONE : View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.label_effective_date)).setGravity(
                TextUtils.equals("us", stock.getMarket()) ? Gravity.START : Gravity.END);
        final RecyclerView splitJoinView = rootView.findViewById(R.id.split_join_recycler_view);
        splitJoinView.setLayoutManager(new LinearLayoutManager(mActivity));
        splitJoinAdapter = new SplitJoinAdapter(mActivity, displayLimit);
        // The market is passed on so the split adapter can match the column layout chosen above.
        splitJoinAdapter.setMarket(stock.getMarket());
        splitJoinAdapter.setOnItemClickListener(this::onSplitJoinItemClick);
        splitJoinView.setAdapter(splitJoinAdapter);
        splitJoinMoreTv = rootView.findViewById(R.id.split_join_more_tv);
        splitJoinMoreTv.setVisibility(stock.isUSStock() ? View.VISIBLE : View.GONE);
        splitJoinMoreTv.setOnClickListener(this::toggleSplitJoinExpand);
    }

    private void openDividendPage(Stock stock, View view) {
        // These page openers repeat the company-brief pattern: US stocks return early, and other
        // stocks open the hash route for their section, with the stock id filled in.
        if (stock.isUSStock()) {
            return;
        }
        CommonWebViewActivity.start(mActivity, "", String.format(
                HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/dividends/%s"), viewModel.stock.getId()));
    }

    private void onDividendItemClick(int pos, Object item) {
        dividendMoreTv.performClick();
    }

    private void openRepurchasePage(Stock stock, View view) {
        if (stock.isUSStock()) {
            return;
        }
        CommonWebViewActivity.start(mActivity, "", String.format(
                HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/repurchase/%s"), viewModel.stock.getId()));
    }

    private void onRepurchaseItemClick(int pos, Object item) {
        repurchaseMoreTv.performClick();
    }

    private void openSplitJoinPage(Stock stock, View view) {
        if (stock.isUSStock()) {
            return;
        }
        CommonWebViewActivity.start(mActivity, "", String.format(
                HttpDomainPath.buildWebUrl("/hqzx/news/company-brief.html#/stock-splitting/%s"), viewModel.stock.getId()));
    }

    private void onSplitJoinItemClick(int pos, Object item) {
        splitJoinMoreTv.performClick();
    }

    private void loadProfile() {
        SecuID stock = viewModel.stock;
        // retry(3) resubscribes after an error up to three more times, so onError runs only after
        // four failed attempts in a row. A response that arrives but is not a success is not
        // retried; it is handled in onNext.
        httpLoader.getStockProfile(stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<StockProfileResponse>>() {
                    @Override
                    public void onNext(BaseResponse<StockProfileResponse> response) {
                        super.onNext(response);
                        // Three outcomes: success with data binds the profile and the
                        // shareholders; success without data shows the empty state; a failed
                        // response shows the error state. Only the shareholder StateLayout
                        // reflects the result, and the profile text views keep their layout
                        // defaults.
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                bindProfile(response.getData().getProfile());
                                showShareholders(sortAndTrimShareholders(response.getData().getTopTenShareholders()));
                            } else {
                                shareholderState.showEmptyView();
                            }
                        } else {
                            shareholderState.showErrorView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // If the device still has a connection the failure came from the server
                        // and the retryable error view is shown; otherwise the timeout view is
                        // shown.
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            shareholderState.showErrorView();
                        } else {
                            shareholderState.showTimeoutView();
                        }
                    }
                });
    }

    private void loadDividendsAndRepurchases() {
        final SecuID stock = viewModel.stock;
        // One request feeds the dividend, repurchase and split tables, so a reload from any of
        // those sections refreshes all three.
        httpLoader.getProfileDetail(stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<ProfileDetailResponse>>() {
                    @Override
                    public void onNext(BaseResponse<ProfileDetailResponse> response) {
                        super.onNext(response);
                        // A failed or empty response hides all three sections outright instead of
                        // showing error states, while a thrown error below keeps them visible with
                        // error or timeout views.
                        if (response.isSuccess() && response.getData() != null) {
                            showDividends(response.getData().getDividendBeans());
                            showRepurchases(response.getData().getBuybackBeans());
                            showSplitJoin(response.getData().getSplitShareBeans());
                        } else {
                            dividendLayout.setVisibility(View.GONE);
                            repurchaseLayout.setVisibility(View.GONE);
                            splitJoinLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            dividendState.showErrorView();
                            repurchaseState.showErrorView();
                            splitJoinState.showErrorView();
                        } else {
                            dividendState.showTimeoutView();
                            repurchaseState.showTimeoutView();
                            splitJoinState.showTimeoutView();
                        }
                    }
                });
    }

    /**
     * Called before showShareholders in loadProfile, so the empty view shown for a null profile
     * can be replaced right away if the shareholder list is not empty.
     */
    private void bindProfile(final StockProfileResponse.ProfileBean info) {
        if (info == null) {
            shareholderState.showEmptyView();
            return;
        }
        final Stock stock = viewModel.stock;

        // throttleFirst lets the first click through and drops any others within the following 500
        // ms, which prevents double taps from opening the industry page twice.
        RxView.clicks(industryNameTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        SecuID stock = viewModel.stock;
                        // The industry opens as its own stock detail in the same market, using the
                        // profile's plate code; without a plate code the tap does nothing.
                        if (!TextUtils.isEmpty(info.getPlatCode())) {
                            StockDetailActivity.startActivity(mActivity, Stock.newStock(stock.getMarket(), info.getPlatCode()));
                        }
                    }
                });

        if (!TextUtils.isEmpty(info.getIndustryName())) {
            industryNameTv.setText(info.getIndustryName());
        }

        // chg is divided by 100 before formatting, so a chg of 1234 is passed as 12.34; the %% in
        // the pattern adds a literal percent sign after the formatted number.
        final String rocStr = String.format("%s%%", Utils.reBuildNumWidthSign(2, info.getChg() / 100.0));
        final int rocColor = AdJumpHandler.getPriceColor(info.getChg());
        changeRateTv.setText(rocStr);
        changeRateTv.setTextColor(rocColor);
        // Hong Kong stocks show the local company name and US stocks the English name; for any
        // other market, or when the matching name is empty, the layout's text stays.
        if (stock.isHKStock() && !TextUtils.isEmpty(info.getCompanyName())) {
            companyNameTv.setText(info.getCompanyName());
        } else if (stock.isUSStock() && !TextUtils.isEmpty(info.getCompanyEngName())) {
            companyNameTv.setText(info.getCompanyEngName());
        }
        if (!TextUtils.isEmpty(info.getLaunchDate())) {
            launchDateTv.setText(DateUtil.formatDateStringYmd(info.getLaunchDate()));
        }

        if (!TextUtils.isEmpty(info.getCompanyChairman())) {
            chairmanTv.setText(info.getCompanyChairman());
        }
        if (!TextUtils.isEmpty(info.getCompanyBrief())) {
            businessTv.setText(info.getCompanyBrief());
        }

        // The publish-data link appears only for sub-new stocks, and only when at least one of the
        // three Hong Kong IPO features is supported.
        boolean ipoSubnewFunc = SingleManager.getFeatureStrategy()
                .isSupportFeaturesOr(Feature.IPO_HK_CASH, Feature.IPO_HK_MARGIN, Feature.IPO_HK_ECM);
        publishDataView.setVisibility(info.isSubNew() && ipoSubnewFunc ? View.VISIBLE : View.GONE);
    }

    private void showShareholders(final List<StockProfileResponse.TopTenShareholdersBean> shareholders) {
        if (shareholders != null && !shareholders.isEmpty()) {
            // The shareholder "more" button is hidden when the list already fits within
            // displayLimit rows.
            if (shareholders.size() <= displayLimit) {
                shareholdersMoreTv.setVisibility(View.GONE);
            }
            // No cap is applied here; sortAndTrimShareholders has already limited non-Hong Kong
            // lists to ten entries.
            legalAdapter.setDataList(shareholders);
            shareholderState.showSuccessView();
        } else {
            // Unlike the three tables below, an empty shareholder list keeps its section visible
            // and shows the empty state.
            shareholderState.showEmptyView();
        }
    }

    private void showDividends(final List<ProfileDetailResponse.DividendBean> dividends) {
        if (dividends != null && !dividends.isEmpty()) {
            if (dividends.size() <= displayLimit) {
                dividendMoreTv.setVisibility(View.GONE);
            }
            // At most ten rows are handed over: 14 dividends give subList(0, 10), while 2 give
            // subList(0, 2). subList returns a view of the response list, not a copy.
            dividendAdapter.setDataList(dividends.subList(0, Math.min(10, dividends.size())));
            dividendState.showSuccessView();
        } else {
            // An empty or null list hides the whole section, so no empty state is ever shown for
            // dividends.
            dividendLayout.setVisibility(View.GONE);
        }
    }

    private void showRepurchases(final List<ProfileDetailResponse.BuybackBean> repurchases) {
        if (repurchases != null && !repurchases.isEmpty()) {
            // The heading currency comes from the first entry's description. When that is empty,
            // the name is derived from its currency type, and when both lookups yield null, the
            // layout's heading is left unchanged.
            String currency = repurchases.get(0).getCurrencyTypeDesc();
            if (TextUtils.isEmpty(currency)) {
                currency = CurrencyUtils.getCurrencyName(repurchases.get(0).getCurrencyType());
            }
            if (currency != null) {
                repurchaseCurrencyTv.setText(getString(R.string.company_repurchase_curency, currency));
            }
            if (repurchases.size() <= displayLimit) {
                repurchaseMoreTv.setVisibility(View.GONE);
            }
            repurchaseAdapter.setDataList(repurchases.subList(0, Math.min(10, repurchases.size())));
            repurchaseState.showSuccessView();
        } else {
            repurchaseLayout.setVisibility(View.GONE);
        }
    }

    private void showSplitJoin(final List<ProfileDetailResponse.SplitShareBean> splits) {
        if (splits != null && !splits.isEmpty()) {
            if (splits.size() <= displayLimit) {
                splitJoinMoreTv.setVisibility(View.GONE);
            }
            splitJoinAdapter.setDataList(splits.subList(0, Math.min(10, splits.size())));
            splitJoinState.showSuccessView();
        } else {
            splitJoinLayout.setVisibility(View.GONE);
        }
    }

    private void reloadShareholders() {
        // Each reload first switches its own section to the loading view so the user sees progress
        // before the request resubscribes.
        shareholderState.showLoadingView();
        loadProfile();
    }

    private void reloadDividends() {
        dividendState.showLoadingView();
        // The three table reloads all call the same loader, and each one shows loading only on its
        // own section, even though the response redraws all three.
        loadDividendsAndRepurchases();
    }

    private void reloadRepurchases() {
        repurchaseState.showLoadingView();
        loadDividendsAndRepurchases();
    }

    private void reloadSplitJoin() {
        splitJoinState.showLoadingView();
        loadDividendsAndRepurchases();
    }

    // Display mode 2 shows the expanded list, 1 the collapsed one
    private void toggleShareholderExpand(View shareView) {
        // The label is set to the action the next tap will perform: show more after collapsing,
        // shrink after expanding.
        if (legalAdapter.getDisplayMode() == 2) {
            legalAdapter.setDisplayMode(1);
            shareholdersMoreTv.setText(R.string.show_more);
        } else {
            legalAdapter.setDisplayMode(2);
            shareholdersMoreTv.setText(R.string.to_shrink_hint);
        }
        // The data list is unchanged, so a full redraw is needed to make the adapter re-read its
        // row count for the new mode.
        legalAdapter.notifyDataSetChanged();
    }

    private void toggleDividendExpand(View shareView) {
        if (dividendAdapter.getDisplayMode() == 2) {
            dividendAdapter.setDisplayMode(1);
            dividendMoreTv.setText(R.string.show_more);
        } else {
            dividendAdapter.setDisplayMode(2);
            dividendMoreTv.setText(R.string.to_shrink_hint);
        }
        dividendAdapter.notifyDataSetChanged();
    }

    private void toggleRepurchaseExpand(View shareView) {
        if (repurchaseAdapter.getDisplayMode() == 2) {
            repurchaseAdapter.setDisplayMode(1);
            repurchaseMoreTv.setText(R.string.show_more);
        } else {
            repurchaseAdapter.setDisplayMode(2);
            repurchaseMoreTv.setText(R.string.to_shrink_hint);
        }
        repurchaseAdapter.notifyDataSetChanged();
    }

    private void toggleSplitJoinExpand(View shareView) {
        if (splitJoinAdapter.getDisplayMode() == 2) {
            splitJoinAdapter.setDisplayMode(1);
            splitJoinMoreTv.setText(R.string.show_more);
        } else {
            splitJoinAdapter.setDisplayMode(2);
            splitJoinMoreTv.setText(R.string.to_shrink_hint);
        }
        splitJoinAdapter.notifyDataSetChanged();
    }

    // Orders shareholders by ownership, largest first
    private static int compareOwnership(StockProfileResponse.TopTenShareholdersBean a,
                                        StockProfileResponse.TopTenShareholdersBean b) {
        // The sign of b minus a sorts in descending order. For example, a = 5 and b = 8 give 3,
        // which returns 1 and places a after b. Returning the sign, instead of casting the
        // difference to int, keeps small gaps such as 0.4 from truncating to 0 and being treated
        // as equal.
        double compare = b.getOwnershipNumber() - a.getOwnershipNumber();
        if (compare > 0) {
            return 1;
        } else if (compare < 0) {
            return -1;
        }
        return 0;
    }

    private List<StockProfileResponse.TopTenShareholdersBean> sortAndTrimShareholders(final List<StockProfileResponse.TopTenShareholdersBean> shareholders) {
        final Stock stock = viewModel.stock;
        if (shareholders != null) {
            // Sorts the response's list in place, so the caller's list is reordered and trimmed,
            // not copied.
            Collections.sort(shareholders, ProfileFragment::compareOwnership);
            // Hong Kong lists keep every entry. Other markets drop entries from the end, which
            // holds the smallest holdings after the sort: 13 entries give count 3 and three
            // removals, leaving 10.
            if (!stock.isHKStock()) {
                if (shareholders.size() > 10) {
                    int count = shareholders.size() - 10;
                    for (int i = 0; i < count; i++) {
                        shareholders.remove(shareholders.size() - 1);
                    }
                }
            }
        }
        // A null list is passed through unchanged, and showShareholders then shows the empty
        // state.
        return shareholders;
    }
}
