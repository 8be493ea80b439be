/*
 * Keeps one stock's notice list and event reminders in LiveData and merges them into a single
 * display list. Notice pages come from one of two loaders, chosen by whether the stock is an HS
 * stock. Each successful page passes through updateNoticeList, which appends it, or replaces the
 * list after a refresh, and then sets noticeList and loadState. Because eventNoticeData and
 * noticeList are both sources of mergedList, setting either one reruns rebuildMergedList. The
 * public stock field must be set before refresh or loadMore is called.
 */
package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockNotice;
import com.fentalor.stock.module.quote.stockquote.api.response.StockNoticeResponse;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.model.http.api.ashare.AshareHttpLoader;
import com.yx.basic.model.http.api.ashare.response.AshareNoticeResponse;
import com.yx.basic.model.http.api.event.EventLoader;
import com.yx.basic.model.http.api.event.response.EventNoticeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.model.Stock;

import app.quote.view.EventTitleItem;
import app.quote.view.NoticeSectionHeader;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

public class StockNoticeViewModel extends ViewModel {

    /**
     * Holds every notice loaded so far across pages; updateNoticeList mutates this same list
     * instance in place.
     */
    private MutableLiveData<List> noticeList = new MutableLiveData();
    private MutableLiveData<EventNoticeResponse> eventNoticeData = new MutableLiveData();

    // 1 成功, 2 无数据, 3 失败, 4 没有更多
    private MutableLiveData<Integer> loadState = new MutableLiveData<>();

    //合并事件提醒和公告列表
    private MediatorLiveData<List> mergedList = new MediatorLiveData<>();

    private NewsHttpLoader newsLoader = new NewsHttpLoader();
    private EventLoader eventLoader = new EventLoader();
    private AshareHttpLoader ashareLoader = new AshareHttpLoader();

    public Stock stock;
    private boolean refreshing;
    public int pageIndex;

    public LiveData getLoadState() {
        return loadState;
    }

    public StockNoticeViewModel() {
        // Registering both sources means the merged list is rebuilt whenever either value is set,
        // as long as mergedList has an active observer.
        mergedList.addSource(eventNoticeData, response -> onEventChanged(response));
        mergedList.addSource(noticeList, list -> onNoticeListChanged(list));

    }

    /**
     * Event entries come first, and only when the event data has a note list; the notice header
     * always follows. With no events and 5 notices, the result is a header flagged false plus 5
     * items, 6 entries in all.
     */
    private void rebuildMergedList() {
        List result = new ArrayList();
        if (eventNoticeData.getValue() != null && eventNoticeData.getValue().getNoteList() != null) {
            result.add(new EventTitleItem(ResUtils.getTopString(R.string.stock_event_title)));
            result.addAll(eventNoticeData.getValue().getNoteList());
        }
        if (Check.isEmpty(noticeList.getValue())) {
            result.add(new NoticeSectionHeader(true));
        } else {
            result.add(new NoticeSectionHeader(false));
            result.addAll(noticeList.getValue());
        }
        mergedList.setValue(result);
    }

    private void onEventChanged(EventNoticeResponse data) {
        rebuildMergedList();

    }

    private void updateNoticeList(List data) {
        List oldData = noticeList.getValue();
        if (oldData == null) {
            oldData = new ArrayList();//第一次请求，需要new 一个。
        }
        // Clearing the flag here makes only the first response after refresh() replace the old
        // notices; later pages append.
        if (refreshing) {
            refreshing = false;
            oldData.clear();
        }
        if (Check.isEmpty(data)) {
            // An empty page yields 2 if nothing is held at all, or 4 if earlier pages remain, for
            // example an empty page after 30 loaded notices.
            loadState.setValue(oldData.isEmpty() ? 2 : 4);
        } else {
            oldData.addAll(data);
            loadState.setValue(1);
        }

        // Setting the same list instance still notifies observers, which triggers
        // rebuildMergedList.
        noticeList.setValue(oldData);

    }

    private void loadNotices(Stock stock, int pageIndex) {
        // minId is the number of notices already held, so loadMore requests items after those.
        // With 60 held and a page size of 30, minId is 60; on refresh it stays 0.
        int minId = 0;
        if (!refreshing && noticeList.getValue() != null) {
            minId = noticeList.getValue().size();
        }

        if (stock.isHSStock()) {
            // retry(3) resubscribes up to three times after an error before onError reports state
            // 3.
            ashareLoader.getStockNotice(stock.getId(), pageIndex,
                    minId, 30).retry(3L).subscribe(new ResponseObserver<BaseResponse>() {
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    loadState.setValue(3);
                }

                @Override
                public void onNext(BaseResponse data) {
                    super.onNext(data);
                    // A response that is unsuccessful or has no data counts as a failure (3), not
                    // as empty.
                    if (data.isSuccess() && data.getData() != null) {
                        AshareNoticeResponse noticeResponse = (AshareNoticeResponse) data.getData();
                        List<AshareNoticeResponse.AshareNotice> list = noticeResponse.getList();
                        updateNoticeList(list);
                    } else {
                        loadState.setValue(3);
                    }
                }
            });
        } else {
            newsLoader.getStockNotice(stock.getId(), pageIndex,
                    minId, 30).retry(3L).subscribe(new ResponseObserver<BaseResponse>() {
                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    loadState.setValue(3);
                }

                @Override
                public void onNext(BaseResponse data) {
                    super.onNext(data);
                    if (data.isSuccess() && data.getData() != null) {
                        StockNoticeResponse noticeResponse = (StockNoticeResponse) data.getData();
                        List<StockNotice> list = noticeResponse.getList();
                        updateNoticeList(list);
                    } else {
                        loadState.setValue(3);
                    }
                }
            });
        }
    }

    private void onNoticeListChanged(List notices) {
        rebuildMergedList();
    }

    public void refresh() {
        refreshing = true;
        // The flag must be set before loadNotices so that minId is computed as 0.
        loadNotices(stock, pageIndex);

    }

    /**
     * refreshing stays false, so the returned page is appended to the existing notices.
     */
    public void loadMore() {
        loadNotices(stock, pageIndex);
    }

    public MediatorLiveData getMergedList() {
        return mergedList;
    }
}
