/*
 * Shows a stock's financial summary tab in three parts: a two-series chart of one metric over at
 * most five periods for a chosen fiscal quarter, a child fragment that switches between chart and
 * list forms, and a main-business breakdown drawn as a pie chart plus an expandable list.
 * initBaseView finds the enclosing StockDetailFragment to share its StockDetailViewModel, then
 * wires views. The latest-quarter result triggers loadIndicators, and initViews triggers
 * loadMainBusiness. Indicator results are cached in indicatorBeans and redrawn by
 * showIndicatorChart when the grid selection changes. Main-business results fill mainBusinessList,
 * which the category radio group and the report picker read to choose what showMainBusiness draws.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import chart.format.PercentFormatter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.MajorBusinessAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIndicatorChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyTypeUtil;
import com.fentalor.stock.module.quote.stockquote.api.bean.IndicatorValue;
import com.fentalor.stock.module.quote.stockquote.finance.AshareFinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceSubViewModel;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceViewModel;
import com.fentalor.stock.module.quote.stockquote.views.QuarterPopup;
import com.fentalor.stock.module.quote.view.WheelSelectDialog;
import com.fentalor.stock.module.quote.view.finance.EntryItem;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.quote.view.finance.IndicatorChartData;
import com.fentalor.stock.module.quote.view.finance.IndicatorEntries;
import com.fentalor.stock.module.quote.view.finance.IndicatorSeries;
import com.fentalor.stock.utils.ListFilters;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import format.ValueUtil;

import observer.ResponseObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;


/**
 * 主要指标
 */
public class FinanceFragment extends BaseStockTabFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the stock that loadIndicators requests data for and that createChildFragment passes to
     * the list fragments. initBaseView assigns it the same stock reference as
     * stockDetailViewModel.
     */
    private StockFinanceViewModel financeViewModel;
    public StateLayout indicatorStateLayout;
    public GridLayout indicatorGrid;
    public TextView priceUnitView;

    public FinanceChartView indicatorChart;
    public TextView indicator1View;
    public TextView indicator2View;
    public RadioGroup financeRadioGroup;


    /**
     * Issues both network requests used here: getFinanceIndicator for the chart and
     * queryMainBusiness for the breakdown.
     */
    private NewsHttpLoader newsLoader = new NewsHttpLoader();

    private FragmentManager fragmentManager;

    /**
     * The last successful indicator response, cut to at most five beans and reversed.
     * showIndicatorChart redraws from it when the grid selection changes, without making a new
     * request.
     */
    private List<FinanceIndicatorChartResponse.IndicatorBean> indicatorBeans;

    /**
     * Stays false until the first main-business response with data has been shown. onTitleChanged
     * ignores category changes while it is false, so switching categories before then does
     * nothing.
     */
    private boolean ready = false;
    /**
     * Subscription of the current main-business request. loadMainBusiness disposes a live one
     * before it starts another, and onDestroyView disposes it when the view is destroyed.
     */
    private Disposable disposable;
    private RadioGroup titleRadioGroup;
    private StateLayout businessStateLayout;
    private TextView reportDateView;
    private ImageView moreImage;
    private TextView profileLabel;
    private TextView currencyView;
    /**
     * Maps a category radio button id (rb_1 to rb_3) to the classification string that
     * main-business beans are matched on. setupRadioTypes fills it for each market. An id with no
     * entry, such as rb_2 for "us", gives null from typeOf.
     */
    private SparseArray radioTypes = new SparseArray();
    /**
     * onMainBusinessResponse replaces the contents of this list on every successful load.
     */
    private ArrayList<MainbusinessResponse.ListBean> mainBusinessList = new ArrayList<>();
    /**
     * Index of the selected child in indicatorGrid, starting at 0. showIndicatorChart uses it to
     * choose which metric to draw.
     */
    private int selectedIndicator;
    /**
     * Quarter sent with each indicator request. It starts as "4" and is replaced by the
     * latest-quarter response or by a popup choice. loadIndicators also compares it with the
     * quarter captured at request time, so it can drop responses that are out of date.
     */
    private String fiscalQuarter = "4";
    /**
     * Obtained from the activity's ViewModelProvider, so any fragment in the same activity that
     * asks for StockFinanceSubViewModel gets this same instance.
     */
    private StockFinanceSubViewModel subViewModel;
    private StockDetailViewModel stockDetailViewModel;
    private QuarterPopup quarterPopup;
    private TextView dateFilterView;
    /**
     * Built with 5, the same count above which showMainBusiness shows moreImage. toggleExpand
     * switches its mode between 1 and 2.
     */
    private MajorBusinessAdapter majorAdapter;
    private PieChart pieChart;
    /**
     * Palette read in initPieChart. updatePie takes slice colors from it by index, wrapping around
     * with a modulo.
     */
    private int[] pieColors;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_finance;
    }

    @Override
    public int getTabId() {
        return 300;
    }

    /**
     * The order of steps matters. The view models must be set before initIndicatorGrid and
     * setupRadioTypes read their stock, quarterPopup must exist before onLatestQuarter walks its
     * data, and fragmentManager must be set before switchFragment.
     */
    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // 向上查找 StockDetailFragment，找不到时使用自身
        Fragment parent = this;
        // The climb starts at this fragment's parent, so this fragment itself is never tested. It
        // stops at the first StockDetailFragment ancestor, or at null when there is none; in that
        // case the provider below falls back to this fragment's own scope.
        while (parent != null) {
            parent = parent.getParentFragment();
            if (parent instanceof StockDetailFragment) {
                break;
            }
        }

        // 与父级 StockDetailFragment 共享 ViewModel
        stockDetailViewModel = new ViewModelProvider(parent == null ? this : parent)
                .get(StockDetailViewModel.class);

        // Scoped to this fragment, so each instance of this tab gets its own
        // StockFinanceViewModel.
        financeViewModel = new ViewModelProvider(this).get(StockFinanceViewModel.class);
        financeViewModel.stock = stockDetailViewModel.stock;
        subViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);
        // The stock is set here, before initIndicatorGrid calls loadLatestQuarter on this view
        // model.
        subViewModel.setStock(stockDetailViewModel.stock);

        financeRadioGroup = rootView.findViewById(R.id.finance_radio_group);
        indicatorStateLayout = rootView.findViewById(R.id.state_indicator_layout);
        indicatorGrid = rootView.findViewById(R.id.grid_indicator);
        priceUnitView = rootView.findViewById(R.id.tv_price_unit);
        indicatorChart = rootView.findViewById(R.id.indicator_chart);
        indicator1View = rootView.findViewById(R.id.tv_indicator_1);
        indicator2View = rootView.findViewById(R.id.tv_indicator_2);
        reportDateView = rootView.findViewById(R.id.tv_report_date);
        // Choosing an entry goes to selectQuarter, which updates the labels and reloads indicators
        // for that quarter.
        quarterPopup = new QuarterPopup(mActivity, 0, (pos, item) -> selectQuarter(pos, (QuarterPopup.QuarterItem) item));
        quarterPopup.setAlphaBack(true);
        reportDateView.setOnClickListener(v -> showQuarterPopup(v));
        financeRadioGroup.setOnCheckedChangeListener(this);
        fragmentManager = this.getChildFragmentManager();
        // The chart form is added explicitly because no check change has fired yet to select a
        // child fragment.
        switchFragment("CHART");
        initIndicatorGrid(rootView);
        initViews(rootView);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two known radio ids switch the child fragment; any other id is ignored.
        if (checkedId == R.id.radio_charts) {
            switchFragment("CHART");
        } else if (checkedId == R.id.radio_list) {
            switchFragment("TEXT");
        }
    }

    /**
     * Wires the metric grid and starts the quarter lookup that leads to the first indicator load.
     */
    private void initIndicatorGrid(View rootView) {
        // When the app language type is 3, the grid is laid out as three columns by three rows.
        if (Global.getAppLangType() == 3) {
            indicatorGrid.setColumnCount(3);
            indicatorGrid.setRowCount(3);
        }
        // Highlights the child at the current selection, which is index 0 on first setup because
        // the field has not been changed yet.
        indicatorGrid.getChildAt(selectedIndicator).setSelected(true);
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            // Child 6 takes the same OCFPS or CFPS string, chosen by isHSStock, that
            // showIndicatorChart uses for metric 6, so the grid label and the chart label agree.
            if (i == 6) {
                ((TextView) indicatorGrid.getChildAt(i)).setText(financeViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps);
            }
            indicatorGrid.getChildAt(i).setOnClickListener(this::onIndicatorClick);
        }
        // A reload shows the loading state and refetches for the current fiscalQuarter.
        indicatorStateLayout.setOnReloadListener(() -> reloadIndicators());

        // 订阅季度数据后再加载指标
        subViewModel.getLatestQuarter().observe(this, this::onLatestQuarter);
        // The observer is registered before this call, with this fragment as lifecycle owner, so
        // the result reaches onLatestQuarter.
        subViewModel.loadLatestQuarter();
    }

    private void reloadIndicators() {
        indicatorStateLayout.showLoadingView();
        loadIndicators();
    }

    /**
     * When the response is null, fiscalQuarter keeps its current value ("4" on first load). Either
     * way it ends by calling loadIndicators. When the response is not null, its quarter is
     * adopted. The label and the popup selection change only if a popup item has an equal value:
     * for example, a response quarter of "2" that matches an item valued "2" shows that item's
     * label. If no item matches, the request still uses the new quarter while the label stays as
     * it was.
     */
    private void onLatestQuarter(FinanceLatestQuarterResponse response) {
        if (response != null) {
            fiscalQuarter = response.getFiscal_quarter();
            for (Object item : quarterPopup.getData()) {
                QuarterPopup.QuarterItem quarterItem = (QuarterPopup.QuarterItem) item;
                if (Objects.equals(quarterItem.getValue(), fiscalQuarter)) {
                    reportDateView.setText(quarterItem.getLabel());
                    quarterPopup.select(fiscalQuarter, 0);
                    break;
                }
            }
        }
        loadIndicators();
    }

    private void selectQuarter(int pos, QuarterPopup.QuarterItem item) {
        // fiscalQuarter must be assigned before loadIndicators, which reads it. Changing it also
        // makes any request still running for the old quarter drop its result.
        fiscalQuarter = item.getValue();
        reportDateView.setText(item.getLabel());
        // The chart is given the quarter label as well as the header text.
        indicatorChart.setQuarterName(item.getLabel());
        loadIndicators();
    }

    private void showQuarterPopup(View v) {
        quarterPopup.showAsDropDown(reportDateView);
    }

    /**
     * setupRadioTypes runs before loadMainBusiness because handling the response looks up the
     * checked category in radioTypes. initPieChart runs before any showMainBusiness call because
     * updatePie draws into pieChart.
     */
    private void initViews(View rootView) {
        currencyView = rootView.findViewById(R.id.tv_currency_type);
        titleRadioGroup = rootView.findViewById(R.id.rg_title);
        businessStateLayout = rootView.findViewById(R.id.state_business_layout);
        profileLabel = rootView.findViewById(R.id.profile_main_label);
        dateFilterView = rootView.findViewById(R.id.tv_date_filter);
        // Draws the down-arrow drawable at 15dp by 15dp to the right of the report-date text.
        ResUtils.setRightDrawableSized(mActivity, dateFilterView, R.drawable.ic_money_type_down,
                UIUtil.dip2px(15f), UIUtil.dip2px(15f));
        dateFilterView.setOnClickListener(this::showReportPicker);

        businessStateLayout.setOnReloadListener(this::reload);
        businessStateLayout.setEmptySrc(R.drawable.ic_empty_news_light);
        businessStateLayout.setEmptyText(R.string.empty_default);
        setupRadioTypes(rootView);
        initPieChart(rootView);
        RecyclerView majorRecyclerView = rootView.findViewById(R.id.major_recycler_view);
        majorRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The anonymous subclass forwards each bind to bindItem on the majorAdapter field. The
        // field is assigned within this same expression, before the RecyclerView binds any row.
        majorRecyclerView.setAdapter(majorAdapter = new MajorBusinessAdapter(mActivity, 5) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                majorAdapter.bindItem((MajorBusinessAdapter.ViewHolder) holder, position);
            }
        });
        moreImage = rootView.findViewById(R.id.business_more_iv);
        //点击事件
        moreImage.setOnClickListener(this::toggleExpand);

        // Tapping any row acts like tapping moreImage, so it expands or collapses the list.
        majorAdapter.setOnItemClickListener(this::onItemClick);
        // First main-business load. Its response sets ready once data has been shown.
        loadMainBusiness();
    }

    private void onItemClick(int position, Object item) {
        // performClick runs moreImage's click listener, which is toggleExpand.
        moreImage.performClick();
    }

    /**
     * Finds the first bean whose classification matches the checked category. The wheel dialog
     * then lists that bean's lst_report entries with checkedIndex preselected, and picking one
     * calls onSelectReport.
     */
    private void showReportPicker(View v) {
        MainbusinessResponse.ListBean reportList = ListFilters.findFirst(mainBusinessList, item -> matchesCheckedType((MainbusinessResponse.ListBean) item));
        WheelSelectDialog dialog = new WheelSelectDialog(mActivity, pos -> onSelectReport(reportList, pos));
        dialog.show(reportList.lst_report, reportList.checkedIndex);

    }

    /**
     * The chosen index is stored on the bean itself, so it persists while the user switches
     * categories until the next load replaces the beans. showMainBusiness uses checkedIndex for
     * both lst_mainbusiness and lst_report, so the two lists are read in step.
     */
    private void onSelectReport(MainbusinessResponse.ListBean reportList, Integer pos) {
        reportList.checkedIndex = pos;
        showMainBusiness(reportList);
    }

    private void reload() {
        // Shows the loading state first. If the request fails, onError switches it to the error or
        // timeout view.
        businessStateLayout.showLoadingView();
        loadMainBusiness();
    }

    /**
     * If the layout holds a ViewStub, it is inflated into the PieChart; otherwise the chart is
     * already in the layout under pie_chart. The chart is a ring with hole radius 70, starts
     * drawing at -90 degrees, cannot be rotated or tap-highlighted, and has no entry labels.
     */
    private void initPieChart(View rootView) {
        pieColors = getResources().getIntArray(R.array.pieColors);
        ViewStub viewStub = rootView.findViewById(R.id.pie_view_stub);
        if (viewStub == null) {
            pieChart = rootView.findViewById(R.id.pie_chart);
        } else {
            pieChart = (PieChart) viewStub.inflate();
        }
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHoleRadius(70);
        pieChart.setRotationAngle(-90);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawEntryLabels(false);


        // The description is styled here, but updatePie disables it before every draw.
        Description description = pieChart.getDescription();
        description.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color));
        description.setTextSize(14);
        description.vc(145f);


        pieChart.setHighlightPerTapEnabled(false);

        // The legend's placement is configured and then the legend is disabled.
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);


    }

    /**
     * Mode 2 goes back to 1; any other mode goes to 2. The selected state of moreImage follows
     * mode 2, and notifyDataSetChanged rebinds every row under the new mode.
     */
    private void toggleExpand(View v) {
        if (majorAdapter.getMode() == 2) {
            majorAdapter.setMode(1);
            moreImage.setSelected(false);
        } else {
            majorAdapter.setMode(2);
            moreImage.setSelected(true);
        }
        majorAdapter.notifyDataSetChanged();
    }


    /**
     * Sets the category labels and the radioTypes keys from the stock's market. When the stock is
     * null, the map stays empty, so every title is "" and no bean ever matches a category.
     */
    private void setupRadioTypes(View rootView) {
        if (stockDetailViewModel.stock != null) {
            switch (stockDetailViewModel.stock.getMarket()) {
                // For "hk", all three buttons are used, keyed Business, Product and Region.
                case "hk":
                    ((RadioButton) rootView.findViewById(R.id.rb_1)).setText(R.string.business);
                    ((RadioButton) rootView.findViewById(R.id.rb_2)).setText(R.string.product);
                    ((RadioButton) rootView.findViewById(R.id.rb_3)).setText(R.string.area);
                    radioTypes.put(R.id.rb_1, "Business");
                    radioTypes.put(R.id.rb_2, "Product");
                    radioTypes.put(R.id.rb_3, "Region");
                    break;
                // For "us", rb_2 is hidden and gets no key, so it can never match a bean.
                case "us":
                    ((RadioButton) rootView.findViewById(R.id.rb_1)).setText(R.string.business);
                    ((RadioButton) rootView.findViewById(R.id.rb_3)).setText(R.string.area);
                    rootView.findViewById(R.id.rb_2).setVisibility(View.GONE);
                    radioTypes.put(R.id.rb_1, "Business");
                    radioTypes.put(R.id.rb_3, "Region");
                    break;
                // Any other market, including those not named above, uses Product, Industry and
                // Region.
                default:
                    ((RadioButton) rootView.findViewById(R.id.rb_1)).setText(R.string.product);
                    ((RadioButton) rootView.findViewById(R.id.rb_2)).setText(R.string.industry);
                    ((RadioButton) rootView.findViewById(R.id.rb_3)).setText(R.string.area);
                    radioTypes.put(R.id.rb_1, "Product");
                    radioTypes.put(R.id.rb_2, "Industry");
                    radioTypes.put(R.id.rb_3, "Region");
            }
        }
        // The listener is attached after the keys exist. The header starts with rb_1's title.
        titleRadioGroup.setOnCheckedChangeListener(this::onTitleChanged);
        profileLabel.setText(getTypeTitle(R.id.rb_1));
    }

    /**
     * Does nothing before ready. After that it retitles the header and shows the first bean with
     * the newly checked classification. When no bean matches, findFirst's result goes to
     * showMainBusiness, which shows the empty view for null.
     */
    private void onTitleChanged(RadioGroup group, int checkedId) {
        if (ready) {
            profileLabel.setText(getTypeTitle(checkedId));
            MainbusinessResponse.ListBean reportList = ListFilters.findFirst(mainBusinessList, item -> hasMatchingType(checkedId, (MainbusinessResponse.ListBean) item));
            showMainBusiness(reportList);
        }
    }

    /**
     * Returns "" for ids with no key. "Region" and any unrecognised key both fall through to the
     * primary_area string.
     */
    private String getTypeTitle(int checkedId) {
        String type = typeOf(checkedId);
        if (type == null) {
            return "";
        }
        switch (type) {
            case "Business":
                return ResUtils.getTopString(R.string.primary_business);
            case "Industry":
                return ResUtils.getTopString(R.string.primary_industries);
            case "Product":
                return ResUtils.getTopString(R.string.primary_product);
            case "Region":
            default:
                return ResUtils.getTopString(R.string.primary_area);
        }
    }

    private String typeOf(int checkedId) {
        // SparseArray.get returns null for ids with no key, including -1 when no radio button is
        // checked.
        return (String) radioTypes.get(checkedId);
    }

    private boolean hasMatchingType(int checkedId, MainbusinessResponse.ListBean item) {
        // Compares with Check.isEquals, so a null classification is compared the same way as any
        // other value.
        return Check.isEquals(item.classification, typeOf(checkedId));
    }

    private boolean matchesCheckedType(MainbusinessResponse.ListBean item) {
        // Reads the checked id at call time rather than taking it as a parameter.
        return Check.isEquals(item.classification, typeOf(titleRadioGroup.getCheckedRadioButtonId()));
    }

    /**
     * Expects checkedIndex to be a valid index into lst_mainbusiness. It shows the empty view when
     * the bean is null, when it has no breakdowns, or when the selected breakdown has no parts.
     */
    private void showMainBusiness(MainbusinessResponse.ListBean reportList) {
        if (reportList == null || Check.isEmpty(reportList.lst_mainbusiness)) {
            businessStateLayout.showEmptyView();
            return;
        }
        // Each breakdown holds its parts in list; checkedIndex picks which report period is shown.
        List<MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean> data = reportList.lst_mainbusiness.get(reportList.checkedIndex).list;
        if (Check.isEmpty(data)) {
            businessStateLayout.showEmptyView();
            return;
        }
        // 提取币种
        MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean part = data.get(0);
        // The unit label takes the currency of the first part only.
        currencyView.setText(ResUtils.getTopFormattedString(R.string.unit_str, part.curr_name));

        // 提取报表时间
        if (Check.isNotEmpty(reportList.lst_report)) {
            // The same checkedIndex picks the date label, so the date stays paired with the
            // breakdown drawn from lst_mainbusiness.
            dateFilterView.setText(reportList.lst_report.get(reportList.checkedIndex));
            dateFilterView.setVisibility(View.VISIBLE);
        } else {
            dateFilterView.setVisibility(View.GONE);
        }
        // The pie is drawn only from parts with a positive rate, while the adapter below receives
        // every part.
        updatePie(data);
        // For example, six parts show moreImage and five hide it.
        if (Check.isNotEmpty(data) && data.size() > 5) {
            moreImage.setVisibility(View.VISIBLE);
        } else {
            moreImage.setVisibility(View.GONE);
        }
        majorAdapter.setDataList(data);
        businessStateLayout.showSuccessView();
    }


    /**
     * Returns without a request when there is no stock id. requestQuarter records the quarter this
     * request was made for; both callbacks compare it with fiscalQuarter and return when they
     * differ. For example, if a request for "4" is still running when the user picks "2", the late
     * "4" result is dropped. retry(3) resubscribes up to three times before onError, and
     * bindToLifecycle ties the stream to this fragment's lifecycle.
     */
    protected void loadIndicators() {
        if (financeViewModel.stock == null || TextUtils.isEmpty(financeViewModel.stock.getId())) {
            return;
        }
        final String requestQuarter = fiscalQuarter;
        newsLoader
                .getFinanceIndicator(financeViewModel.stock.getId(), fiscalQuarter)
                .compose(this.bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (!Objects.equals(requestQuarter, fiscalQuarter)) {
                            return;
                        }
                        // With a connection the error view is shown; without one the timeout view
                        // is shown.
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            indicatorStateLayout.showErrorView();
                        } else {
                            indicatorStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (!Objects.equals(requestQuarter, fiscalQuarter)) {
                            return;
                        }
                        onIndicatorResponse(response);
                    }
                });

    }

    /**
     * A non-success response shows the empty view rather than an error. A successful, non-empty
     * list is cut to its first five beans and then reversed. subList gives a view of the
     * response's list, so the reversal reorders those elements in that list. For example, [A, B,
     * C, D, E, F] becomes [E, D, C, B, A].
     */
    private void onIndicatorResponse(BaseResponse response) {
        if (response.isSuccess()) {
            FinanceIndicatorChartResponse data = ((FinanceIndicatorChartResponse) response.getData());
            indicatorBeans = data.getIndicatorBeans();
            if (indicatorBeans == null || indicatorBeans.isEmpty()) {
                indicatorStateLayout.showEmptyView();
            } else {
                if (indicatorBeans.size() > 5) {
                    indicatorBeans = indicatorBeans.subList(0, 5);
                }
                indicatorStateLayout.showSuccessView();
                Collections.reverse(indicatorBeans);
                showIndicatorChart();
            }
        } else {
            indicatorStateLayout.showEmptyView();
        }
    }

    /**
     * Builds two series, shared by every metric: seriesA plots the chosen metric against the left
     * axis, and seriesB plots its year-over-year change, multiplied by 100, against the right
     * axis. The x labels are each bean's year. Metrics 0 to 3 plot raw values and hide
     * priceUnitView. Metrics 4 to 7 divide each value by the largest value and show that value's
     * text in priceUnitView. A selection outside 0 to 7 leaves both series empty, but the axes are
     * still built.
     */
    private void showIndicatorChart() {
        if (indicatorBeans == null || indicatorBeans.isEmpty()) {
            indicatorStateLayout.showEmptyView();
            return;
        }
        IndicatorChartData indicatorData = new IndicatorChartData();
        IndicatorSeries seriesA = new IndicatorSeries();
        seriesA.setIndex(0);
        seriesA.setColor(ResUtils.getColor(mActivity, R.color.finance_indicator_1));
        IndicatorSeries seriesB = new IndicatorSeries();
        seriesB.setIndex(1);
        seriesB.setColor(ResUtils.getColor(mActivity, R.color.finance_indicator_2));

        // The x, left and right entry sets get label counts of 300, 400 and 200.
        IndicatorEntries xEntries = new IndicatorEntries();
        xEntries.setLabelCount(300);
        IndicatorEntries yEntries = new IndicatorEntries();
        yEntries.setLabelCount(400);
        IndicatorEntries yR2Entries = new IndicatorEntries();
        yR2Entries.setLabelCount(200);


        // ROE uses the annual ROE value for seriesA and its year-over-year field for seriesB.
        if (selectedIndicator == 0) {
            seriesA.setName("ROE(%)");
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText("ROE(%)");
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                seriesA.addValue(bean.getRoeAnnual());
                seriesA.addLabel(ValueUtil.format(bean.getRoeAnnual(), "0"));
                // The year-over-year field is stored as a fraction and plotted as a percentage:
                // for example, 0.153 becomes 15.3, labelled through Utils.reBuildNum with 2 and a
                // trailing %.
                double yoy = bean.getRoeAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.GONE);
        } else if (selectedIndicator == 1) {
            seriesA.setName("ROA(%)");
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText("ROA(%)");
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                seriesA.addValue(bean.getRoaAnnual());
                seriesA.addLabel(ValueUtil.format(bean.getRoaAnnual(), "0"));
                double yoy = bean.getRoaAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.GONE);
        } else if (selectedIndicator == 2) {
            seriesA.setName("PE");
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText("PE");
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                seriesA.addValue(bean.getPeAnnual());
                seriesA.addLabel(ValueUtil.format(bean.getPeAnnual(), "0"));
                double yoy = bean.getPeAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.GONE);
        } else if (selectedIndicator == 3) {
            seriesA.setName("PB");
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText("PB");
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                seriesA.addValue(bean.getPbAnnual());
                seriesA.addLabel(ValueUtil.format(bean.getPbAnnual(), "0"));
                double yoy = bean.getPbAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.GONE);

        }
        //每股指标
        else if (selectedIndicator == 4) {
            seriesA.setName("EPS");
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText("EPS");
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            // priceFlag ends up as the parsed value with the largest getValue. The first bean
            // always sets it, and the list is not empty here, so it is set after the loop. The
            // currency is reapplied on every pass, so the last bean's currency type wins, and an
            // empty currency name becomes CNY.
            IndicatorValue priceFlag = null;
            for (FinanceIndicatorChartResponse.IndicatorBean bean : indicatorBeans) {
                IndicatorValue value = ValueUtil.parseValue("0", bean.getEpsAnnual());
                if (priceFlag == null || value.getValue() > priceFlag.getValue()) {
                    priceFlag = value;
                }
                String currencyName = CurrencyTypeUtil.getCurrencyName(bean.getCurrType());
                if (TextUtils.isEmpty(currencyName)) {
                    currencyName = CurrencyTypeUtil.CNY.name();
                }
                priceFlag.setCurrency(currencyName);
            }
            priceUnitView.setText(priceFlag != null ? priceFlag.getText() : "--");
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                if (priceFlag != null) {
                    // Points are scaled against the largest value, while labels keep the raw
                    // strings. For example, EPS values 0.5, 1.0 and 2.0 give priceFlag 2.0 and are
                    // plotted as 0.25, 0.5 and 1.0.
                    seriesA.addValue(ValueUtil.parseDouble(bean.getEpsAnnual(), "0") / priceFlag.getValue());
                }
                seriesA.addLabel(ValueUtil.format(bean.getEpsAnnual(), "0"));
                double yoy = bean.getEpsAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);
        } else if (selectedIndicator == 5) {
            seriesA.setName(ResUtils.getTopString(R.string.finance_bps));
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText(ResUtils.getTopString(R.string.finance_bps));
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            IndicatorValue priceFlag = null;
            for (FinanceIndicatorChartResponse.IndicatorBean bean : indicatorBeans) {
                IndicatorValue value = ValueUtil.parseValue("0", bean.getBpsAnnual());
                if (priceFlag == null || value.getValue() > priceFlag.getValue()) {
                    priceFlag = value;
                }
                String currencyName = CurrencyTypeUtil.getCurrencyName(bean.getCurrType());
                if (TextUtils.isEmpty(currencyName)) {
                    currencyName = CurrencyTypeUtil.CNY.name();
                }
                priceFlag.setCurrency(currencyName);
            }
            priceUnitView.setText(priceFlag != null ? priceFlag.getText() : "--");
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                if (priceFlag != null) {
                    seriesA.addValue(ValueUtil.parseDouble(bean.getBpsAnnual(), "0") / priceFlag.getValue());
                }
                seriesA.addLabel(ValueUtil.format(bean.getBpsAnnual(), "0"));
                double yoy = bean.getBpsAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);
        } else if (selectedIndicator == 6) {
            seriesA.setName(ResUtils.getTopString(financeViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps));
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText(ResUtils.getTopString(financeViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps));
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            IndicatorValue priceFlag = null;
            for (FinanceIndicatorChartResponse.IndicatorBean bean : indicatorBeans) {
                IndicatorValue value = ValueUtil.parseValue("0", bean.getOcfpsAnnual());
                if (priceFlag == null || value.getValue() > priceFlag.getValue()) {
                    priceFlag = value;
                }
                String currencyName = CurrencyTypeUtil.getCurrencyName(bean.getCurrType());
                if (TextUtils.isEmpty(currencyName)) {
                    currencyName = CurrencyTypeUtil.CNY.name();
                }
                priceFlag.setCurrency(currencyName);
            }
            priceUnitView.setText(priceFlag != null ? priceFlag.getText() : "--");
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                if (priceFlag != null) {
                    seriesA.addValue(ValueUtil.parseDouble(bean.getOcfpsAnnual(), "0") / priceFlag.getValue());
                }
                seriesA.addLabel(ValueUtil.format(bean.getOcfpsAnnual(), "0"));
                double yoy = bean.getOcfpsAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);
        } else if (selectedIndicator == 7) {
            seriesA.setName(ResUtils.getTopString(R.string.finance_grps));
            seriesB.setName(ResUtils.getTopString(R.string.yoy_rate));
            indicator1View.setText(ResUtils.getTopString(R.string.finance_grps));
            indicator2View.setText(ResUtils.getTopString(R.string.yoy_rate));
            IndicatorValue priceFlag = null;
            for (FinanceIndicatorChartResponse.IndicatorBean bean : indicatorBeans) {
                IndicatorValue value = ValueUtil.parseValue("0", bean.getGrpsAnnual());
                if (priceFlag == null || value.getValue() > priceFlag.getValue()) {
                    priceFlag = value;
                }
                String currencyName = CurrencyTypeUtil.getCurrencyName(bean.getCurrType());
                if (TextUtils.isEmpty(currencyName)) {
                    currencyName = CurrencyTypeUtil.CNY.name();
                }
                priceFlag.setCurrency(currencyName);
            }
            priceUnitView.setText(priceFlag != null ? priceFlag.getText() : "--");
            for (int i = 0; i < indicatorBeans.size(); i++) {
                FinanceIndicatorChartResponse.IndicatorBean bean = indicatorBeans.get(i);
                String xValue = bean.getYear() + "";
                xEntries.add(new EntryItem(0.0, xValue));
                if (priceFlag != null) {
                    seriesA.addValue(ValueUtil.parseDouble(bean.getGrpsAnnual(), "0") / priceFlag.getValue());
                }
                seriesA.addLabel(ValueUtil.format(bean.getGrpsAnnual(), "0"));
                double yoy = bean.getGrpsAnnualYoy() * 100;
                seriesB.addValue(yoy);
                seriesB.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoy)));
            }
            priceUnitView.setVisibility(View.VISIBLE);
        }
        // The left series is drawn without points. Both series are added before the min and max
        // are read, so those values come from the filled series.
        seriesA.setShowPoints(false);
        indicatorData.addLeftSeries(seriesA);
        indicatorData.addRightSeries(seriesB);
        // Whatever these four calls return becomes the axis ends, and the average of each pair
        // becomes the middle label. For example, a left max of 1.0 and a left min of 0.25 give a
        // middle label at 0.625.
        double y1Max = indicatorData.getLeftMax();
        double y2Max = indicatorData.getRightMax();
        double y1Min = indicatorData.getLeftMin();
        double y2Min = indicatorData.getRightMin();

        //初始化Y轴
        yEntries.add(new EntryItem(y1Max, Utils.reBuildNum(2, y1Max)));
        // Left labels are the left series' maximum, midpoint and minimum.
        yEntries.add(new EntryItem((y1Max + y1Min) / 2, Utils.reBuildNum(2, (y1Max + y1Min) / 2)));
        yEntries.add(new EntryItem(y1Min, Utils.reBuildNum(2, y1Min)));
        //初始化Y2轴
        yR2Entries.setLabelCount(200);
        //保留两位小数
        yR2Entries.add(new EntryItem(y2Min, Utils.reBuildNum(2, y2Min) + "%"));
        // Right labels are the right series' minimum, midpoint and maximum, with a % sign.
        yR2Entries.add(new EntryItem((y2Min + y2Max) / 2, Utils.reBuildNum(2, (y2Min + y2Max) / 2) + "%"));
        yR2Entries.add(new EntryItem(y2Max, Utils.reBuildNum(2, y2Max) + "%"));

        indicatorData.addEntries(xEntries);
        indicatorData.addEntries(yEntries);
        indicatorData.addEntries(yR2Entries);

        // Passes the fully built data set to the chart view.
        indicatorChart.setData(indicatorData);
    }

    /**
     * The clicked child's index becomes selectedIndicator, and every other child is deselected.
     * The chart is redrawn from the cached indicatorBeans without a request; when nothing is
     * cached, showIndicatorChart shows the empty view. Every grid child is cast to TextView.
     */
    private void onIndicatorClick(View v) {
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            TextView child = (TextView) indicatorGrid.getChildAt(i);
            if (child != v) {
                child.setSelected(false);
            } else {
                selectedIndicator = i;
                child.setSelected(true);
                showIndicatorChart();
            }
        }
    }

    /**
     * A fragment created here is added with its tag in the pending transaction. getFragments()
     * does not list it until the commit runs, so the loop below never hides it. Every other child
     * in this manager whose tag differs, or that has no tag, is hidden.
     */
    private void switchFragment(String type) {//点击CHART和TEXT切换页面
        Fragment fragment = fragmentManager.findFragmentByTag(type);//tag   指定添加的fragment的标识
        FragmentTransaction transaction = fragmentManager.beginTransaction();//开始事务
        if (fragment == null) {//没有添加过则添加
            fragment = createChildFragment(type);
            transaction.add(R.id.framelayout, fragment, type);//R.id.framelayout 要添加的容器
        }
        for (Fragment existing : fragmentManager.getFragments()) {
            if (existing.getTag() != null && type.equals(existing.getTag())) {
                transaction.show(existing);
            } else {
                transaction.hide(existing);
            }
        }
        transaction.commit();
    }

    private Fragment createChildFragment(String type) {
        Fragment fragment;
        Bundle data = new Bundle();
        data.putParcelable("KEY_STOCK", financeViewModel.stock);
        // "TEXT" and any unknown type both give a list fragment, chosen by isHSStock and given the
        // stock under KEY_STOCK. The chart fragment is created without that bundle.
        switch (type) {
            case "CHART":
                fragment = new FinanceChartFragment();
                break;
            case "TEXT":
            default:
                fragment = financeViewModel.stock.isHSStock() ?
                        new AshareFinanceListFragment().initialization(data) :
                        new FinanceListFragment().initialization(data);
                break;
        }
        return fragment;
    }

    /**
     * Returns without a request when there is no stock id, and disposes any live request first.
     * doOnNext runs onMainBusinessResponse before the observer's onNext, so mainBusinessList
     * already holds the new, reversed beans when the checked category is looked up. retry(3)
     * resubscribes up to three times before onError.
     */
    private void loadMainBusiness() {
        if (stockDetailViewModel.stock == null || TextUtils.isEmpty(stockDetailViewModel.stock.getId())) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        newsLoader
                .queryMainBusiness(stockDetailViewModel.stock.getId())
                .compose(this.bindToLifecycle())
                .retry(3)
                .doOnNext(response -> onMainBusinessResponse(response))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the subscription so that a later load or onDestroyView can dispose
                        // it.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            businessStateLayout.showErrorView();
                        } else {
                            businessStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Success with data shows the bean for the checked category; success
                        // without data shows the empty view; a non-success response shows the
                        // error view.
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                // When no button is checked, or no bean matches, reportList is
                                // null and showMainBusiness shows the empty view.
                                MainbusinessResponse.ListBean reportList = ListFilters.findFirst(mainBusinessList, item -> hasCheckedType((MainbusinessResponse.ListBean) item));
                                showMainBusiness(reportList);
                                // Set only after the first display, so category changes act from
                                // here on.
                                ready = true;
                            } else {
                                businessStateLayout.showEmptyView();
                            }
                        } else {
                            businessStateLayout.showErrorView();
                        }
                    }

                    private boolean hasCheckedType(MainbusinessResponse.ListBean item) {
                        return Check.isEquals(item.classification, typeOf(titleRadioGroup.getCheckedRadioButtonId()));
                    }
                });
    }

    /**
     * A non-success response leaves mainBusinessList as it was. The cast assumes the data is a
     * MainbusinessResponse.
     */
    private void onMainBusinessResponse(BaseResponse response) {
        if (response.isSuccess()) {
            MainbusinessResponse res = (MainbusinessResponse) response.getData();
            mainBusinessList.clear();
            mainBusinessList.addAll(res.list);
            // This runs on each successful load; the list holds only the new beans, and all of
            // them are reversed.
            reverseLists();
        }
    }

    /**
     * Reverses each bean's lst_mainbusiness and lst_report in place, then rounds every part's
     * rate. checkedIndex is not changed here, so after the reversal the same index points at the
     * element from the other end of each list.
     */
    private void reverseLists() {
        for (MainbusinessResponse.ListBean i : mainBusinessList) {
            //反转list
            Collections.reverse(i.lst_mainbusiness);
            Collections.reverse(i.lst_report);
            // 比率保留两位小数
            ListFilters.forEach(i.lst_mainbusiness, new Consumer<MainbusinessResponse.ListBean.LstMainbusinessBean>() {
                @Override
                public void accept(MainbusinessResponse.ListBean.LstMainbusinessBean item) {
                    roundMainBusinessRates(item);
                }
            });
        }
    }

    private static void roundMainBusinessRates(MainbusinessResponse.ListBean.LstMainbusinessBean i) {
        // Beans with an empty part list are skipped.
        if (Check.isNotEmpty(i.list)) {
            ListFilters.forEach(i.list, new Consumer<MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean>() {
                @Override
                public void accept(MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean item) {
                    roundRate(item);
                }
            });
        }
    }

    private static void roundRate(MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean i) {
        // Rounds each part's rate to two decimal places in place, so both the adapter and the pie
        // filter see the rounded value.
        i.rate = Utils.round(i.rate, 2);
    }

    /**
     * An empty list returns without touching the chart, so the previous pie stays as it was. Parts
     * with a rate of zero or below are dropped, and the chart is hidden if none remain. Slices are
     * weighted by income over the sum of the kept incomes: for example, incomes 30 and 70 give a
     * sum of 100 and slices 0.3 and 0.7. With a four-color palette, the fifth slice takes color
     * index 0. When the sum is zero, no entries are built, but the chart is still made visible
     * with the empty data set.
     */
    private void updatePie(List<MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean> data) {
        if (Check.isEmpty(data)) {
            return;
        }

        List<MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean> filteredData = ListFilters.filter(data, item -> isPositiveRate((MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean) item));
        if (filteredData.isEmpty()) {
            pieChart.setVisibility(View.GONE);
            return;
        }
        double sum = 0;
        for (MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean item : filteredData) {
            sum += item.income;
        }

        List<PieEntry> pieDataList = new ArrayList<>();
        List<Integer> colors = new ArrayList<Integer>();
        if (!Utils.doubleEqualsZero(sum)) {//除数不能为0 如果sum为0的话返回true
            for (int i = 0; i < filteredData.size(); i++) {
                MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean item = filteredData.get(i);
                pieDataList.add(new PieEntry((float) DoubleArithUtil.div(item.income, sum), item.mainbusiness));
                colors.add(pieColors[i % pieColors.length]);
            }
        }
        // The description is turned off on every draw, overriding the styling set in initPieChart.
        pieChart.getDescription().setEnabled(false);
        PieDataSet dataSet = new PieDataSet(pieDataList, "");
        dataSet.setColors(colors);
        dataSet.ybf(false);
        dataSet.setValueTextSize(12);
        dataSet.setValueTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color));
        dataSet.setValueTypeface(Typeface.DEFAULT);
        dataSet.vlh(0.8f);
        dataSet.deu(1.2f);
        dataSet.setValueLinePart1OffsetPercentage(100);
        dataSet.setValueLineColor(Color.parseColor("#45BDBE"));
        dataSet.ocm(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.esb(false);
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(5f);
        PieData data1 = new PieData(dataSet);
        data1.setValueFormatter(new PercentFormatter(new DecimalFormat("###,###,##0.00")));
        // The chart is made visible here because an earlier call may have hidden it with GONE.
        pieChart.setVisibility(View.VISIBLE);
        pieChart.setData(data1);
        pieChart.invalidate();
    }

    private static boolean isPositiveRate(MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean item) {
        // Zero and negative rates both return false.
        return item.rate > 0;
    }

    @Override
    public void onDestroyView() {
        // Only the main-business request is disposed here; indicator requests are bound to the
        // lifecycle through bindToLifecycle.
        super.onDestroyView();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
