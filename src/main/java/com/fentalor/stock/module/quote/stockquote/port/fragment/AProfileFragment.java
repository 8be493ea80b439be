/*
 * Shows the company profile tab for an A-share stock: the industry, company facts, concept boards,
 * shareholder figures and a dividend list. initBaseView finds the shared StockDetailViewModel,
 * binds the views, then starts two independent requests through AshareHttpLoader. The profile
 * response fills the profile, concept and holder sections and ranks the main business and area
 * breakdowns. The dividend response fills a RecyclerView adapter. The profile and holder sections
 * share one state layout, and each request has its own retry path through that layout's reload
 * listener. The concept and dividend sections expand and collapse by re-rendering from data
 * already held in fields.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.DividendAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.views.HandicapView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.ashare.AshareHttpLoader;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse.HolderBean;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse.MainBusinessBean;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import formatter.QuoteFormatter;

public class AProfileFragment extends BaseStockTabFragment {

    private TextView stockHolderTv;
    private TextView floatHoldsTv;
    private TextView organHoldsTv;

    private View industryView;
    private TextView profileRocTv;
    private TextView launchDateTv;
    private AppCompatTextView industryNameTv;
    private TextView companyNameTv;
    private TextView chairmanTv;

    private StockDetailViewModel viewModel;
    private AshareHttpLoader ashareLoader;
    private List conceptionList;
    private List<AshareProfileResponse.ConceptionBean> conceptionBeans;

    /**
     * How many concept boards showConceptions draws; 6 is the collapsed state, and
     * toggleConceptionExpand swaps it with Integer.MAX_VALUE for the expanded state.
     */
    private int maxVisibleCount = 6;

    private View conceptionView;
    private HandicapView conceptionLayout;
    private TextView dividendMoreTv;
    private ImageView conceptionMoreIv;
    private DividendAdapter dividendAdapter;

    private StateLayout shareStateLayout;
    private TextView holdsNumberTv;
    private TextView holdingEachTv;
    private TextView topHolderTv;
    private TextView pledgeNumTv;

    private ExpandableTextView majorBusinessTv;   //主营业务
    private NewsHttpLoader newsLoader;    //新闻
    /**
     * Ranked main-business entries from the last profile response, produced by mergeMainBusiness;
     * null if the response had no such list.
     */
    private List mainBusinessList;
    private StateLayout dividendStateLayout;
    private LinearLayout dividendLayout;
    /**
     * Ranked main-area entries, built the same way as mainBusinessList from the area breakdown.
     */
    private List mainAreaList;

    /**
     * 按主营收入从大到小排序，只保留主营收入大于0的项目，
     * 并调整第一项的收入占比使总占比为100；
     * 超过15项时，从第15项起的数据合并为一条“其他”。
     */
    private List mergeMainBusiness(List mainObjs) {
        // A null input returns null rather than an empty list, so callers storing the result must
        // allow null.
        if (null != mainObjs) {
            // Sorts in place, highest income first. The comparator returns the sign of the double
            // difference instead of casting it to int: incomes 5.2 and 5.7 give a difference of
            // 0.5, which an int cast would turn into 0 and treat as equal.
            Collections.sort(mainObjs, (o1, o2) -> {
                double mainIncome01 = ((MainBusinessBean) o1).getBusinessIncome();
                double mainIncome02 = ((MainBusinessBean) o2).getBusinessIncome();
                final double diff = mainIncome02 - mainIncome01;
                if (diff > 0) return 1;
                if (diff < 0) return -1;
                return 0;
            });

            List<MainBusinessBean> mainBusinessBeans = new ArrayList<>();
            for (int i = 0, size = mainObjs.size(); i < size; i++) {
                MainBusinessBean mainBusinessBean = (MainBusinessBean) mainObjs.get(i);
                // Entries with zero or negative income are dropped, so the result may be shorter
                // than the input or empty.
                if (mainBusinessBean.getBusinessIncome() > 0) {
                    mainBusinessBeans.add(mainBusinessBean);
                }
            }

            double totalProportion = 0;
            if (mainBusinessBeans.size() > 0) {
                // Sums the proportions, each rounded to two decimals, at positions 1 onward of the
                // sorted list. The first entry then absorbs the remainder, so the shown shares add
                // up to 100: a rest summing to 62.35 sets the first entry to 37.65.
                for (int i = 1; i < mainBusinessBeans.size(); i++) {
                    totalProportion += Utils.round(((MainBusinessBean) mainObjs.get(i)).getProportion(), 2);
                }
                mainBusinessBeans.get(0).setProportion((float) (100 - totalProportion));
            }
            // Caps the list at 15 rows. With 20 entries, positions 14 to 19 (six entries) are
            // summed into one "other" entry, the last six are removed to leave 14, and the "other"
            // entry is appended as the 15th. The aggregate must be built before the removal,
            // because it reads the entries that are about to go.
            if (mainBusinessBeans.size() > 15) {
                MainBusinessBean businessBean = aggregateBusiness(mainBusinessBeans, 14);
                int needRemoveSize = mainBusinessBeans.size() - 14;
                for (int i = 0; i < needRemoveSize; i++) {
                    mainBusinessBeans.remove(mainBusinessBeans.size() - 1);
                }
                mainBusinessBeans.add(businessBean);
            }
            return mainBusinessBeans;
        }
        return null;
    }

    /**
     * 聚合主营业务其他项
     */
    private AshareProfileResponse.MainBusinessBean aggregateBusiness(List mainObjs, int start) {
        // Builds a new summary entry labelled with the "other" string, and leaves the input list
        // unchanged.
        MainBusinessBean mainBusinessBean = new MainBusinessBean();
        mainBusinessBean.setMajorBusiness(getString(R.string.stock_other));

        float totalProportion = 0;
        float totalIncome = 0;
        // Sums proportion (rounded to two decimals) and income over every entry from start to the
        // end of the list; if start is past the end, both totals stay 0.
        for (int i = start, size = mainObjs.size(); i < size; i++) {
            MainBusinessBean otherBusinessBean = (MainBusinessBean) mainObjs.get(i);
            totalProportion += Utils.round(otherBusinessBean.getProportion(), 2);
            totalIncome += otherBusinessBean.getBusinessIncome();
        }
        // A total above 100 is only logged; the value is still stored unchanged.
        if (totalProportion > 100) {
            YXLog.i(TAG, "数据有问题");
        }
        mainBusinessBean.setProportion(totalProportion);
        mainBusinessBean.setBusinessIncome(totalIncome);
        return mainBusinessBean;
    }


    /**
     * 显示概念板块
     */
    private void showConceptions(List dataObjs) {
        // Null or empty input leaves the layout untouched and keeps the previous conceptionBeans.
        if (Check.isEmpty(dataObjs)) {
            return;
        }
        conceptionBeans = dataObjs;
        // Two columns, so the collapsed limit of 6 gives three rows.
        int columnCount = 2;
        conceptionLayout.setColumnCount(columnCount);

        for (int i = 0, size = dataObjs.size(); i < size; i++) {
            // Items past maxVisibleCount are skipped, not broken out of; the loop still walks the
            // whole list.
            if (i >= maxVisibleCount) {
                continue;
            }
            AshareProfileResponse.ConceptionBean conceptionBean = (AshareProfileResponse.ConceptionBean) dataObjs.get(i);
            conceptionLayout.addItemView(conceptionBean.getConceptionName(), true,
                    view -> onConceptionClick(conceptionBean, view));
            // The change value is divided by 100 before formatting, so a raw 235 is passed on as
            // 2.35; the colour comes from the undivided value's sign through getPriceColor.
            conceptionLayout.setItemValue(i,
                    Utils.reBuildNumWidthSign(2, conceptionBean.getConceptionPctchng() / 100.0) + "%",
                    AdJumpHandler.getPriceColor(conceptionBean.getConceptionPctchng()));
        }
    }

    private void onConceptionClick(AshareProfileResponse.ConceptionBean conceptionBean, View view) {
        // A plate code takes priority and opens the stock detail page under market "sh". Only
        // without one does a concept code open the ranking list. If neither is set, the click does
        // nothing.
        if (!TextUtils.isEmpty(conceptionBean.getPlatCode())) {
            StockDetailActivity.startActivity(mActivity,
                    Stock.newStock("sh", conceptionBean.getPlatCode()));
        } else if (!TextUtils.isEmpty(conceptionBean.getConceptionCode())) {
            Intent intent = new Intent(mActivity, StockRankListActivity.class);
            intent.putExtra("market", viewModel.stock.getMarket());
            // The rank list gets the code converted through ConstCode, and the concept name as
            // both title and industry.
            intent.putExtra("platecode",
                    ConstCode.getConceptStocksCode(conceptionBean.getConceptionCode()));
            intent.putExtra("title",
                    conceptionBean.getConceptionName());
            intent.putExtra("industry",
                    conceptionBean.getConceptionName());
            startActivity(intent);
        }
    }

    /**
     * Hides the whole concept block when there is no data, so the arrow and layout are never
     * touched for an empty list.
     */
    private void showConceptionSection(List conceptionList) {
        if (Check.isEmpty(conceptionList)) {
            conceptionView.setVisibility(View.GONE);
            return;
        } else {
            conceptionView.setVisibility(View.VISIBLE);
        }

        // The expand arrow appears only when there are more than 6 concepts, matching the
        // collapsed value of maxVisibleCount.
        if (conceptionList.size() > 6) {
            conceptionMoreIv.setVisibility(View.VISIBLE);
        } else {
            conceptionMoreIv.setVisibility(View.GONE);
        }

        // Kept so toggleConceptionExpand can re-render without another request.
        this.conceptionList = conceptionList;
        showConceptions(conceptionList);
    }

    /**
     * Calls showEmptyView on the state layout shared with the profile section when holder data is
     * missing. Because loadProfile calls this last, the holder outcome decides which view the
     * shared layout ends on.
     */
    private void showHolders(HolderBean holder) {
        if (holder != null) {
            holdsNumberTv.setText(getString(R.string.prefix_holders, QuoteFormatter.formatAmount(holder.getHolderNum())));
            holdingEachTv.setText(getString(R.string.stock_unit_str, QuoteFormatter.formatAmount(holder.getHoldingEach())));
            // Shows the top holder's name followed by the holding rate in brackets, rebuilt to two
            // decimals.
            topHolderTv.setText(holder.getTopShareHolderName() + "("
                    + Utils.reBuildNum(2, holder.getTopShareHoldingRate()) + "%" + ")");
            pledgeNumTv.setText(Utils.reBuildNum(2, holder.getPledgeNum()) + "%");
            stockHolderTv.setText(Utils.reBuildNum(2, holder.getShareHoldingRate()) + "%");
            floatHoldsTv.setText(Utils.reBuildNum(2, holder.getFloatHoldingRate()) + "%");
            organHoldsTv.setText(Utils.reBuildNum(2, holder.getOrganHoldingRate()) + "%");
            shareStateLayout.showSuccessView();
        } else {
            shareStateLayout.showEmptyView();
        }
    }

    private void showDividends(List dividendList) {
        // A null or empty list hides the whole dividend block rather than showing an empty state.
        if (dividendList != null && dividendList.size() > 0) {
            // Three or fewer rows hide the "more" toggle. Nothing here makes it visible again.
            if (dividendList.size() <= 3) {
                dividendMoreTv.setVisibility(View.GONE);
            }
            // The adapter gets at most the first 10 entries; subList is a view over the response
            // list, not a copy.
            dividendAdapter.setDataList(dividendList.subList(0, Math.min(10, dividendList.size())));
            dividendStateLayout.showSuccessView();
        } else {
            dividendLayout.setVisibility(View.GONE);
        }
    }

    private void showProfile(AshareProfileResponse.ProfileBean profile) {
        // A missing profile shows the empty view on the state layout it shares with the holder
        // section; showHolders may later overwrite it.
        if (profile == null) {
            shareStateLayout.showEmptyView();
            return;
        }

        // Clicks on the industry row are throttled so that only the first click in any 500 ms
        // window opens a page. The subscription is made each time a profile arrives, so every
        // successful reload adds another one.
        RxView.clicks(industryView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        // Navigation needs a non-empty industry code, but the page opened uses the
                        // plate code under market "sh".
                        if (!TextUtils.isEmpty(profile.getIndustryCode())) {
                            StockDetailActivity.startActivity(mActivity,
                                    Stock.newStock("sh", profile.getPlatCode()));
                        }
                    }
                });

        if (!TextUtils.isEmpty(profile.getIndustryName())) {
            industryNameTv.setText(profile.getIndustryName());
        }

        // The change is divided by 100 and cast to float before formatting; "%%" in the format
        // adds a literal percent sign.
        String textStr = String.format("%s%%",
                Utils.reBuildNumWidthSign(2, (float) (profile.getIndustryPctchng() / 100)));
        int chngPctColor = AdJumpHandler.getPriceColor(profile.getIndustryPctchng());

        profileRocTv.setText(textStr);
        profileRocTv.setTextColor(chngPctColor);

        if (!TextUtils.isEmpty(profile.getCompName())) {
            companyNameTv.setText(profile.getCompName());
        }

        if (!TextUtils.isEmpty(profile.getListedDate())) {
            // The listing date arrives as yyyyMMdd and is reformatted to yyyy-MM-dd before
            // display.
            launchDateTv.setText(DateUtil.changeDateFormat(
                    profile.getListedDate(), "yyyyMMdd", "yyyy-MM-dd"));
        }

        if (!TextUtils.isEmpty(profile.getChairman())) {
            chairmanTv.setText(profile.getChairman());
        }

        if (!TextUtils.isEmpty(profile.getCompBrief())) {
            majorBusinessTv.setText(profile.getCompBrief());
        }
    }


    /**
     * Fetches dividends for the current stock id. bindToLifecycle ties the subscription to this
     * fragment's lifecycle, and retry(3) resubscribes up to three more times before onError runs.
     */
    private void loadDividends() {
        ashareLoader.getStockDividend(viewModel.stock
                .getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<AshareDividendResponse>>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // With a network connection the failure shows the error view; without one
                        // it shows the timeout view. Both offer the reload that calls
                        // reloadDividends.
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            dividendStateLayout.showErrorView();
                        } else {
                            dividendStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<AshareDividendResponse> response) {
                        super.onNext(response);
                        // A failed or empty response hides the dividend block, like an empty list
                        // in showDividends.
                        if (response.isSuccess() && response.getData() != null) {
                            showDividends(response.getData().getList());
                        } else {
                            dividendLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Shows the loading view first so the retry from the error view gives feedback while the new
     * request runs.
     */
    private void reloadDividends() {
        dividendStateLayout.showLoadingView();
        loadDividends();
    }

    /**
     * Fetches the profile bundle that feeds the profile, concept, business-ranking and holder
     * sections. It uses the same lifecycle binding, three retries and error-versus-timeout split
     * as loadDividends.
     */
    private void loadProfile() {
        ashareLoader.getStockProfile(viewModel.stock
                .getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse<AshareProfileResponse>>() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            shareStateLayout.showErrorView();
                        } else {
                            shareStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<AshareProfileResponse> response) {
                        super.onNext(response);
                        // A success flag with null data shows the empty view; a failed response
                        // shows the error view.
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                showProfile(response.getData().getProfile());

                                showConceptionSection(response.getData().getConception());

                                mainBusinessList = mergeMainBusiness(response.getData().getMaincompbus());

                                mainAreaList = mergeMainBusiness(response.getData().getMaincomparea());

                                showHolders(response.getData().getHolder());
                            } else {
                                shareStateLayout.showEmptyView();
                            }
                        } else {
                            shareStateLayout.showErrorView();
                        }
                    }
                });
    }

    /**
     * Triggered from the shared state layout's reload listener, so a retry re-requests and redraws
     * every section fed by the profile call.
     */
    private void reloadProfile() {
        shareStateLayout.showLoadingView();
        loadProfile();
    }

    private void bindConceptionViews(View rootView) {
        industryView = rootView.findViewById(R.id.view_industry);
        industryNameTv = rootView.findViewById(R.id.industry_name_tv);
        profileRocTv = rootView.findViewById(R.id.profile_roc);
        companyNameTv = rootView.findViewById(R.id.company_name_tv);
        launchDateTv = rootView.findViewById(R.id.launch_date_tv);
        chairmanTv = rootView.findViewById(R.id.company_chairman_tv);
        majorBusinessTv = rootView.findViewById(R.id.major_business_tv);

        conceptionView = rootView.findViewById(R.id.conception_view);
        conceptionLayout = rootView.findViewById(R.id.conception_layout);
        conceptionMoreIv = rootView.findViewById(R.id.conception_more_iv);
        // The arrow toggles between collapsed and expanded, and a click anywhere on the concept
        // grid is forwarded to it.
        conceptionMoreIv.setOnClickListener(this::toggleConceptionExpand);
        conceptionLayout.setOnClickListener(this::onConceptionLayoutClick);
    }

    private void onConceptionLayoutClick(View view) {
        // Forwards to the arrow's click listener so both areas share a single expand/collapse
        // path.
        conceptionMoreIv.performClick();
    }

    private void bindHolderViews(View rootView) {
        shareStateLayout = rootView.findViewById(R.id.state_share_layout);
        // Retrying from this layout re-runs the whole profile request, not only the holder part.
        shareStateLayout.setOnReloadListener(this::reloadProfile);
        holdsNumberTv = rootView.findViewById(R.id.holds_number_tv);
        holdingEachTv = rootView.findViewById(R.id.holding_each_tv);
        topHolderTv = rootView.findViewById(R.id.top_holder_tv);
        pledgeNumTv = rootView.findViewById(R.id.pledge_num_tv);

        stockHolderTv = rootView.findViewById(R.id.tv_stock_holder);
        floatHoldsTv = rootView.findViewById(R.id.tv_float_holds);
        organHoldsTv = rootView.findViewById(R.id.tv_organ_holds);

        // Tapping the pledge label opens a confirmation dialog with the pledge explanation.
        rootView.findViewById(R.id.pledge_num_label_tv).setOnClickListener(this::onPledgeTipClick);


        // The three holder rows open the same shareholders web page for this stock, differing only
        // in the last path value: 1, 2 or 3.
        rootView.findViewById(R.id.view_stock_holder).setOnClickListener(this::onStockHolderClick);
        rootView.findViewById(R.id.view_stock_float_holder).setOnClickListener(this::onFloatHolderClick);
        rootView.findViewById(R.id.view_organ_holds).setOnClickListener(this::onOrganHoldsClick);

    }

    /**
     * Passed as the dialog's confirm action so that confirming runs nothing beyond what the dialog
     * itself does.
     */
    private static void noOp() {
    }


    private void onPledgeTipClick(View view) {
        String tip = ResUtils.getTopString(R.string.ashare_pledge_tips);
        String cfo = ResUtils.getTopString(R.string.i_know);
        Tip.showFullConfirmDialog(
                mActivity, "", tip, cfo, AProfileFragment::noOp,
                "", null, 0, false, Gravity.START);
    }


    private void onStockHolderClick(View view) {
        CommonWebViewActivity.start(
                mActivity, "",
                HttpDomainPath.buildWebUrl(String
                        .format("/webapp/hz-stock/shareholders.html#/%s/%d",
                                viewModel.stock.getId(), 1)));
    }

    private void toggleConceptionExpand(View view) {
        // Any value of 6 or less counts as collapsed and expands to Integer.MAX_VALUE; otherwise
        // it goes back to 6. The arrow icon is swapped to match.
        if (maxVisibleCount <= 6) {
            maxVisibleCount = Integer.MAX_VALUE;
            conceptionMoreIv.setImageResource(R.drawable.ic_up_arrow);
        } else {
            maxVisibleCount = 6;
            conceptionMoreIv.setImageResource(R.drawable.ic_down_arrow);
        }
        // Redraws from the list stored by showConceptionSection, so it depends on a profile
        // response having arrived.
        showConceptions(conceptionList);
    }


    private void bindDividendViews(View rootView) {
        dividendLayout = rootView.findViewById(R.id.dividend_layout);
        dividendStateLayout = rootView.findViewById(R.id.state_dividend_layout);
        // Retrying from this layout re-requests only the dividends.
        dividendStateLayout.setOnReloadListener(this::reloadDividends);
        RecyclerView dividendRecyclerView = rootView.findViewById(R.id.dividend_recycler_view);
        dividendRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The anonymous subclass sends each bind to the adapter's own bindItem. It refers to the
        // dividendAdapter field, which has been set by the time any row binds.
        dividendAdapter =
                new DividendAdapter(mActivity) {
                    @Override
                    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                        dividendAdapter.bindItem((DividendAdapter.ViewHolder) holder, position);
                    }
                };
        // Tapping any row toggles expansion, the same as tapping the "more" text.
        dividendAdapter.setOnItemClickListener(this::onDividendItemClick);
        dividendRecyclerView.setAdapter(dividendAdapter);

        dividendMoreTv = rootView.findViewById(R.id.dividend_more_tv);
        dividendMoreTv.setOnClickListener(this::toggleDividendExpand);
    }

    private void onDividendItemClick(int pos, Object data) {
        // The position and data are ignored; the click goes to dividendMoreTv's listener.
        dividendMoreTv.performClick();
    }

    // 显示模式：2 为展开全部，1 为收起
    private void toggleDividendExpand(View view) {
        // Any mode other than 2 is treated as collapsed and switches to expanded.
        if (dividendAdapter.getShowMode() == 2) {
            dividendAdapter.setShowMode(1);
            dividendMoreTv.setText(R.string.show_more);
        } else {
            dividendAdapter.setShowMode(2);
            dividendMoreTv.setText(R.string.to_shrink_hint);
        }
        // The mode change alone does not redraw, so the full refresh is needed for the rows to
        // follow the new mode.
        dividendAdapter.notifyDataSetChanged();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_astock_profile;
    }

    @Override
    public int getTabId() {
        // Fixed tab id this fragment reports through the BaseStockTabFragment contract.
        return 401;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // 向上查找 StockDetailFragment，共用其 ViewModel
        Fragment parentFragment = this;
        // Walks up the parent chain until a StockDetailFragment is found. If none exists, the loop
        // runs off the top with null, and the ViewModel is then scoped to this fragment instead of
        // being shared.
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment) {
                break;
            }
        }
        final Fragment targetFragment = parentFragment != null ? parentFragment : this;
        // When the target is the enclosing detail fragment, this tab reads the same stock as its
        // siblings; both loads below use its id.
        viewModel = new ViewModelProvider(targetFragment).get(StockDetailViewModel.class);
        ashareLoader = new AshareHttpLoader();
        newsLoader = new NewsHttpLoader();
        // The views must be bound before the two loads start, because their callbacks write
        // straight into these views.
        bindConceptionViews(rootView);
        bindHolderViews(rootView);
        bindDividendViews(rootView);
        loadProfile();
        loadDividends();
    }


    private void onFloatHolderClick(View view) {
        CommonWebViewActivity.start(
                mActivity, "",
                HttpDomainPath.buildWebUrl(String
                        .format("/webapp/hz-stock/shareholders.html#/%s/%d",
                                viewModel.stock.getId(), 2)));
    }

    private void onOrganHoldsClick(View view) {
        CommonWebViewActivity.start(
                mActivity, "",
                HttpDomainPath.buildWebUrl(String
                        .format("/webapp/hz-stock/shareholders.html#/%s/%d",
                                viewModel.stock.getId(), 3)));
    }
}
