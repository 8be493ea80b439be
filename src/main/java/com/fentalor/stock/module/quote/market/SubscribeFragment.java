/*
 * Shows the IPOs open for subscription in a RecyclerView, with a comments list after the IPO rows.
 * The first time the fragment becomes visible it builds a row adapter over ipoList and joins it
 * with the comments adapter in a ConcatAdapter. Each time it becomes visible, and on refresh or
 * reload, it requests the list again. A successful response updates ipoList, both adapters, the
 * StateLayout view and the host activity's tab title or loading state. Each bound row subscribes
 * ItemClickObserver to row taps and ActionClickObserver to taps on its action button.
 */
package com.fentalor.stock.module.quote.market;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.bean.IpoTag;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;
import com.fentalor.stock.module.quote.market.adapter.IPOCenterCommentsAdapter;
import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import observer.ResponseObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import account.AccountManager;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import feature.FeatureChecker;

import com.jakewharton.rxbinding4.view.RxView;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * The fragment serves as its own load-more, refresh, click and reload listener. initBaseView turns
 * off the load-more and refresh gestures, so loads are started by onVisibleChange, refreshData and
 * onReload.
 */
public class SubscribeFragment extends BaseFragment implements OnLoadMoreListener, Refreshable, View.OnClickListener, StateLayout.ReloadListener {

    private SlimAdapter adapter;
    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * When page is 1 this list is cleared, and every successful response is then appended to it.
     * The row adapter receives this list once in onVisibleChange; after that it only gets
     * notifyDataSetChanged.
     */
    private List ipoList = new ArrayList<>();
    /**
     * Starts at 1, and refreshData sets it back to 1. loadIpoList clears ipoList before appending
     * only while page is 1.
     */
    private int page = 1;
    private String sortField = "latest_endtime";
    private int pageSize = 2;
    private String exchangeCode = "hk";
    /**
     * Created together with the fragment, so onVisibleChange can attach its click listener. It
     * comes after the IPO rows in the ConcatAdapter.
     */
    private IPOCenterCommentsAdapter commentsAdapter = new IPOCenterCommentsAdapter();

    /**
     * Both callbacks end by calling finishLoadMore and, if the activity is a LoadingHost,
     * reporting the result. The host's loading state is therefore settled after a request error, a
     * failed response and a success alike.
     */
    private void loadIpoList() {

        new IPOLoader().getIPOList(new IPOListRequest(AccountManager.getAccountId(),0))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // 请求异常
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            stateLayout.showErrorView();
                        } else {
                            stateLayout.showTimeoutView();
                        }
                        refreshLayout.finishLoadMore();

                        if (mActivity instanceof LoadingHost) {
                            ((LoadingHost) mActivity).onRefreshFailed();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // A failed response leaves ipoList and both adapters as they were and only
                        // shows the error view.
                        if (response.isSuccess()) {
                            //第一页时清空当前数据
                            if (1 == page) {
                                ipoList.clear();
                            }
                            // Expects getData to hold a list of IPO objects. ArrayList.addAll
                            // throws if it is given a null collection.
                            ipoList.addAll((Collection) response.getData());
                            adapter.notifyDataSetChanged();
                            // Comments are built from the whole accumulated ipoList, not just this
                            // response, so they match the rows on screen.
                            commentsAdapter.updateData(IPOCenterViewModel.commentsOf(ipoList));

                            if (!ipoList.isEmpty()) {
                                stateLayout.showSuccessView();

                            } else {
                                stateLayout.showEmptyView();
                            }

                            // The tab count uses only this response's size. With 2 items, tab 1
                            // reads the subscribing text followed by (2). An empty response leaves
                            // the earlier title in place.
                            int size = ((List) response.getData()).size();
                            if (size > 0) {
                                if (mActivity instanceof NewStockCenterActivity) {
                                    ((NewStockCenterActivity) mActivity).updateTabTitle(1, ResUtils.getString(R.string.subscribing) + "(" + size + ")");
                                }
                            }

                        } else {
                            stateLayout.showErrorView();
                        }


                        refreshLayout.finishLoadMore();
                        if (mActivity instanceof LoadingHost) {
                            ((LoadingHost) mActivity).onRefreshFinished();
                        }
                    }
                });
    }

    /***
     * 剩余时间拼接
     */
    private SpannableString buildRemainTimeText(int secondArg) {

        // Uses the largest unit that fits at least once, dropping any remainder. For example,
        // 90000 seconds shows 1 day, 7200 shows 2 hours, 150 shows 2 minutes, and 59 or any
        // negative value shows the ended text.
        SpannableString withDay = buildRemainSpan(secondArg, 86400, ResUtils.getString(R.string.remain_day));
        if (withDay != null) return withDay;
        SpannableString remainHour = buildRemainSpan(secondArg, 3600, ResUtils.getString(R.string.remain_hour));
        if (remainHour != null) return remainHour;
        SpannableString endTime = buildRemainSpan(secondArg, 60, ResUtils.getString(R.string.remain_minute));
        if (endTime != null) return endTime;
        return new SpannableString(ResUtils.getString(R.string.ended));
    }


    /**
     * 分割剩余时间
     */
    private SpannableString buildRemainSpan(int secondArg, int limit, String format) {
        // Returning null tells buildRemainTimeText to try the next smaller unit.
        if (secondArg < limit) {
            return null;
        } else {
            // Integer division truncates: 100000 with a limit of 86400 gives 1.
            int dVal = secondArg / limit;
            String daySub = String.valueOf(dVal);
            String remainHr = String.format(format, daySub);
            SpannableString sb = new SpannableString(remainHr);
            // Colours the first place the number appears in the formatted text. The format string
            // must contain the number, or indexOf returns -1 and setSpan fails.
            int startIdx = remainHr.indexOf(daySub);
            sb.setSpan(new ForegroundColorSpan(ResUtils.getColor(R.color.textColorWarring)), startIdx, startIdx + daySub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }
    }

    /**
     * Click handler for the comments adapter; items that are not CommentData are ignored. It
     * returns null in place of a Unit value because the listener is a Kotlin function type.
     */
    private Unit openViewModelLink(Object data) {
        if (data instanceof IPOCenterViewModel.CommentData) {
            CommonWebViewActivity.start(mActivity, "", ((IPOCenterViewModel.CommentData) data).getUrl());
        }
        return null;
    }



    /**
     * Returns "--" when both bounds are null, the one present bound when the other is null, and
     * "min-max" when both exist.
     */
    private String formatPriceRange(Double min,Double max){
        String priceStr = "--";
        if(max==null&&min==null){
            return priceStr;
        }
        if(max==null){
           return Utils.reBuildNum(3,min);
        }
        if(min==null){
            return  Utils.reBuildNum(3,max);
        }
        return Utils.reBuildNum(3,min)+"-"+Utils.reBuildNum(3,max);
    }

    /**
     * Fills one reused row view from an IPO. Because rows are recycled, every branch below sets
     * visibility, text and style explicitly instead of relying on what the previous IPO left.
     */
    private void bindIpoItem(IPO ipo, IViewInjector injectIV) {
        TextView mNameTv = injectIV.findViewById(R.id.stock_name_tv);
        TextView mCodeTv = injectIV.findViewById(R.id.stock_code_tv);
        TextView leastAmountTv = injectIV.findViewById(R.id.new_stock_price_limited_tv);
        TextView mPriceTv = injectIV.findViewById(R.id.issue_price_tv);
        TextView mHandTv = injectIV.findViewById(R.id.hand_amount_tv);
        TextView mEndTxtTv = injectIV.findViewById(R.id.new_stock_stop_time_tv);
        TextView mRemainTv = injectIV.findViewById(R.id.new_stock_time_limited_tv);
        ViewGroup tagLayout = injectIV.findViewById(R.id.mTagLayout);
        //认购状态信息
        TextView mSubscribeStatusTv = injectIV.findViewById(R.id.stock_subscribe_status_tv);
        LinearLayout publicLimitedPriceLayout = injectIV.findViewById(R.id.public_limited_price_layout);
        LinearLayout ecmLimitedPriceLayout = injectIV.findViewById(R.id.ecm_limited_price_layout);
        TextView ecmLeastAmountTv = injectIV.findViewById(R.id.ecm_price_limited_tv);
        //ECM最低认购金额标题
        TextView ecmLeastMoneyTitle = injectIV.findViewById(R.id.tv_ecm_least_money_title);
        //支持ECM标示
        View mTvSupportECM = injectIV.findViewById(R.id.tvSupportECM);
        TextView marginTimesTv = injectIV.findViewById(R.id.margin_times_tv);
        //操作（认购/详情）
        TextView tvAction = injectIV.findViewById(R.id.tv_action);
        //捷利多相关
        View jieLiDuo = injectIV.findViewById(R.id.layout_multi);
        jieLiDuo.setVisibility(FeatureChecker.isEnabled(Feature.IPO_JIELIDATA) ? View.VISIBLE : View.GONE);

        // Removes the tag views left by the previous IPO bound to this row before adding this
        // IPO's tags.
        if (tagLayout.getChildCount() > 0) {
            tagLayout.removeAllViews();
        }

        List<IpoTag> tagList = ipo.getTagList();
        if (tagList != null) {
            // 添加多个标签视图
            for (IpoTag mipoTag : tagList) {
                // Tags with blank text are skipped. If every tag is blank, tagLayout stays empty
                // and tag_scrollview is hidden below.
                if (TextUtils.isEmpty(mipoTag.getTagText())) {
                    continue;
                }
                TextView tagTv = new TextView(mActivity);
                tagTv.setMaxLines(1);
                TextPaint paint = tagTv.getPaint();
                // getDimension returns pixels, and TextPaint.setTextSize also takes pixels, so the
                // value is used without conversion.
                paint.setTextSize(getResources().getDimension(R.dimen.sp_10));
                tagTv.setText(mipoTag.getTagText());
                tagTv.setPadding(UIUtil.dip2px(2), UIUtil.dip2px(1), UIUtil.dip2px(2), UIUtil.dip2px(1));
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.setMarginEnd(UIUtil.dip2px(6));
                tagTv.setLayoutParams(layoutParam);
                tagTv.setTextColor(getResources().getColor(R.color.colorAccent));
                tagTv.setBackgroundResource(R.drawable.bg_ipo_tag);
                tagLayout.addView(tagTv);
            }
        }


        //认购状态
        mSubscribeStatusTv.setText(ipo.getLabelStatusName());
        // Status -1 hides the label. Status 1 gets the orange text on the red shape, status 2 the
        // grey one, and status 0 shares the blue style with every other value.
        int status = ipo.getLabelStatus();
        switch (status) {
            case -1:
                mSubscribeStatusTv.setVisibility(View.GONE);
                break;
            case 0:
                mSubscribeStatusTv.setVisibility(View.VISIBLE);
                mSubscribeStatusTv.setTextColor(ResUtils.getColor(mActivity, R.color.company_valuation));
                mSubscribeStatusTv.setBackgroundResource(R.drawable.shape_bg_tv_subscribe_status_blue);
                break;
            case 1:
                mSubscribeStatusTv.setVisibility(View.VISIBLE);
                mSubscribeStatusTv.setTextColor(ResUtils.getColor(mActivity, R.color.tagColorOrange));
                mSubscribeStatusTv.setBackgroundResource(R.drawable.shape_bg_tv_subscribe_status_red);
                break;
            case 2:
                mSubscribeStatusTv.setVisibility(View.VISIBLE);
                mSubscribeStatusTv.setTextColor(ResUtils.getColor(mActivity, R.color.dark_third_text_color));
                mSubscribeStatusTv.setBackgroundResource(R.drawable.shape_bg_tv_subscribe_status_no);
                break;
            default:
                mSubscribeStatusTv.setVisibility(View.VISIBLE);
                mSubscribeStatusTv.setTextColor(ResUtils.getColor(mActivity, R.color.company_valuation));
                mSubscribeStatusTv.setBackgroundResource(R.drawable.shape_bg_tv_subscribe_status_blue);
                break;
        }


        // Statuses 0 to 3 show the details button, matching the detail pages ActionClickObserver
        // opens for them. Every other status shows the subscribe button.
        if (ipo.getLabelStatus() == 0 || ipo.getLabelStatus() == 1
                || ipo.getLabelStatus() == 2 || ipo.getLabelStatus() == 3) {
            tvAction.setText(getString(R.string.ipo_view_details));
            tvAction.setTextColor(ResUtils.getColor(R.color.colorPrimary));
            tvAction.setBackgroundResource(R.drawable.shape_stroke_1dp_radius_max);
        } else {
            tvAction.setText(getString(R.string.ipo_subscribe));
            tvAction.setTextColor(ResUtils.getColor(R.color.white));
            tvAction.setBackgroundResource(R.drawable.shape_fill_radius_max);
        }


        // Runs after the tag loop, so visibility reflects the tags actually added.
        injectIV.findViewById(R.id.tag_scrollview).setVisibility(tagLayout.getChildCount()==0?View.GONE:View.VISIBLE);
        // The code reads stock code, a dot, then the exchange in upper case: ABC on us becomes
        // ABC.US, followed by the listing exchanges when they are present. getExchangeType must
        // not be null.
        String code = String.format("%s.%s", Utils.rebuildStringWithNoneEmpty(ipo.getStockCode()), ipo.getExchangeType().toUpperCase());
        if ("us".equalsIgnoreCase(ipo.getExchangeType())) {
            if (!TextUtils.isEmpty(ipo.getListExchanges()))
                code = code + String.format(" %s", ipo.getListExchanges());
            publicLimitedPriceLayout.setVisibility(View.GONE);
            ecmLimitedPriceLayout.setVisibility(View.VISIBLE);
            ecmLeastMoneyTitle.setText(R.string.purchase_money);
            mTvSupportECM.setVisibility(View.GONE);
        } else {
            ecmLeastMoneyTitle.setText(R.string.ipo_ecm_price_admission);
            // Outside the US, the public and ECM minimum-amount blocks follow the two support
            // flags. When neither flag is set, the public block is still shown.
            if(ipo.isSupportPublicSubscribe()&&ipo.isSupportEcmSubscribe()){
                publicLimitedPriceLayout.setVisibility(View.VISIBLE);
                ecmLimitedPriceLayout.setVisibility(View.VISIBLE);
            }else if(ipo.isSupportPublicSubscribe()){
                publicLimitedPriceLayout.setVisibility(View.VISIBLE);
                ecmLimitedPriceLayout.setVisibility(View.GONE);
            }else if(ipo.isSupportEcmSubscribe()){
                publicLimitedPriceLayout.setVisibility(View.GONE);
                ecmLimitedPriceLayout.setVisibility(View.VISIBLE);
            }else{
                publicLimitedPriceLayout.setVisibility(View.VISIBLE);
                ecmLimitedPriceLayout.setVisibility(View.GONE);
            }
            //显示是否支持ECM
            mTvSupportECM.setVisibility(ipo.isSupportECM() ? View.VISIBLE : View.GONE);
        }

        mNameTv.setText(Utils.rebuildStringWithNoneEmpty(ipo.getStockName()));
        mCodeTv.setText(code);
        String mipoInfoMarginTimes = ipo.getMarginTimes();
        // Empty, "-" and "--" all become "--", which is shown as is. Any other value fills the
        // n_multiple template.
        if (TextUtils.isEmpty(mipoInfoMarginTimes) || mipoInfoMarginTimes.equals("-") || mipoInfoMarginTimes.equals("--")) {
            mipoInfoMarginTimes = "--";
        }
        if ("--".equals(mipoInfoMarginTimes)) {
            marginTimesTv.setText(mipoInfoMarginTimes);
        } else {
            marginTimesTv.setText(getString(R.string.n_multiple, mipoInfoMarginTimes));
        }
        mHandTv.setText(String.valueOf(ipo.getHandAmount()));
        mRemainTv.setText(buildRemainTimeText(ipo.getRemainingTime()));
        //认购金额
        leastAmountTv.setText(Utils.addCommaForNumStr(2, ipo.getLeastAmount(), "--"));
        //ECM认购金额
        ecmLeastAmountTv.setText(Utils.addCommaForNumStr(2, Double.valueOf(ipo.getEcmLeastAmount()), "--"));
        //发行价
        mPriceTv.setText(formatPriceRange(ipo.getPriceMin(),ipo.getPriceMax()));
        // The end date is shown only when a status name exists. Only the text before the first
        // space is kept. If the split throws, for example on a null end time, the raw value goes
        // through rebuildStringWithNoneEmpty instead.
        if (TextUtils.isEmpty(ipo.getLabelStatusName())) {
            mEndTxtTv.setText("--");
        } else {
            try {
                mEndTxtTv.setText(ipo.getLatestEndtime().split(" ")[0]);
            } catch (Exception e) {
                mEndTxtTv.setText(Utils.rebuildStringWithNoneEmpty(ipo.getLatestEndtime()));
            }
        }

        // throttleFirst passes the first tap and drops any further taps within 500 ms, so a quick
        // double tap opens one page.
        RxView.clicks(injectIV.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ItemClickObserver(this, ipo));


        RxView.clicks(tvAction)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ActionClickObserver(this, ipo));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResUtils.getDrawable(mActivity, R.drawable.line_divider), true));
        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.m_refreshLayout);
        // With both gestures off, the refresh layout never starts loading by itself. Its
        // finishLoadMore calls in loadIpoList only close out a load that was started elsewhere.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        // Retry taps on the state views reach onReload, which restarts from page 1 through
        // refreshData.
        stateLayout.setOnReloadListener(this);
        stateLayout.setEmptySrc(R.drawable.ic_empty);
        stateLayout.setEmptyText(getResources().getString(R.string.empty_subscribe_stock));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadIpoList();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // The adapter is built only on the first visible change, after initBaseView has created
        // recyclerView. Later changes skip this block.
        if (isVisible && adapter == null) {
            adapter = SlimAdapter.create().register(R.layout.item_new_stock, IPO.class, (ipo, injectIV)
                    -> bindIpoItem(ipo, injectIV)).updateData(ipoList);

            commentsAdapter.setOnItemClickListener(this::openViewModelLink);


            // The IPO rows come first in the ConcatAdapter, so the comments appear below them.
            recyclerView.setAdapter(new ConcatAdapter(adapter,commentsAdapter));
        }
        // Each time the fragment becomes visible the list is requested again. Becoming hidden
        // neither cancels a request nor clears data.
        if (isVisible) {
            loadIpoList();
        }
    }

    @Override
    public void refreshData() {
        // Does nothing before initBaseView has set refreshLayout, because loadIpoList uses it and
        // stateLayout.
        if (refreshLayout != null) {
            page = 1;
            // Resets the no-more-data flag so an earlier end-of-list state does not carry over
            // into the new first page.
            refreshLayout.setNoMoreData(false);
            loadIpoList();
        }
    }

    @Override
    public void onReload() {
        // A reload starts from page 1, clearing ipoList when the response arrives.
        refreshData();
    }
}
