/*
 * Lists the user's starred news in pages of 30, using the current list size as the offset, and
 * lets the user select items in edit mode and remove them from the stars. The adapter and every
 * step share newsList and the editMode flag. loadNews appends pages and refreshViews redraws.
 * Three things trigger a load: scrolling down to the end, a delete that leaves fewer than 30
 * items, and a CollectEvent on the rx bus, which clears the list first and reloads from offset 0.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.StarNews;
import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;

import event.CollectEvent;

import observer.ResponseObserver;

import com.trello.rxlifecycle4.android.ActivityEvent;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MineCollectActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private StateLayout stateLayout;

    /**
     * Adapter, selection and paging all use this one list; its size is the offset sent for the
     * next page.
     */
    private List<StarNews> newsList = new ArrayList<>();

    private InformationLoader informationLoader = new InformationLoader();
    private SlimAdapter adapter;
    /**
     * The page request in flight. loadNews disposes it before starting another, so two responses
     * can't both append the same page.
     */
    private Disposable disposable;
    private TextView editTv;
    private Button deleteButton;
    /**
     * Read by the row binder, updateDeleteButton and onItemClick; refreshViews forces it off when
     * the list becomes empty.
     */
    private boolean editMode;

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        editTv = findViewById(R.id.edit_tv);
        stateLayout = findViewById(R.id.state_layout);
        deleteButton = findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this::confirmDelete);
        stateLayout.setOnReloadListener(this::loadNews);
        initRecyclerView();
        initScrollListener();
        editTv.setOnClickListener(this::onEditClick);

        // The subscription is bound to this activity's lifecycle by toAutoLifecycleObservable.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CollectEvent.class).subscribe(new ResponseObserver<CollectEvent>() {
            @Override
            public void onNext(CollectEvent response) {
                super.onNext(response);
                // The stars changed elsewhere: the list is read again from the start.
                newsList.clear();
                loadNews();
            }
        });
    }

    /**
     * Feeds both the confirm-dialog text and the count shown on the delete button.
     */
    private int countSelected() {
        int result = 0;
        for (StarNews starNews : newsList) {
            if (starNews.isSelected()) {
                result++;
            }
        }
        return result;
    }

    private void confirmDelete(View v) {
        int deleteCount = countSelected();
        // deleteSelected runs only from the dialog's confirm callback.
        Tip.showMessageDialog(MineCollectActivity.this, String.format(getString(R.string.confirm_delete_count), deleteCount), ()->deleteSelected());
    }

    /**
     * Removes the selected items from the list once the server confirms the request. Their ids are
     * joined with "|": ids 7 and 9 give "7|9".
     */
    private void deleteSelected() {
        Iterator<StarNews> iterator = newsList.iterator();
        StringBuilder newsIds = new StringBuilder();
        final List<StarNews> selected = new ArrayList<>();
        while (iterator.hasNext()) {
            StarNews starNews = iterator.next();
            if (starNews.isSelected()) {
                newsIds.append(starNews.getNewsId()).append("|");
                selected.add(starNews);
            }
        }
        // Removes the trailing separator. With nothing selected the builder stays empty and this
        // step is skipped.
        if (newsIds.length() > 0) {
            newsIds.deleteCharAt(newsIds.lastIndexOf("|"));
        }
        // The request is dropped on STOP, so a reply arriving after that neither removes the items
        // nor shows a toast.
        informationLoader.starInformation(newsIds.toString(), false)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            newsList.removeAll(selected);
                            Tip.showShortToastById(R.string.delete_success);
                            refreshViews();
                            // Refills from the server: if 30 items were loaded and 3 are deleted,
                            // 27 remain, so 30 more are requested from offset 27.
                            if (newsList.size() < 30) {
                                loadNews();
                            }
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Tip.showShortToastById(R.string.delete_fail);
                    }
                });
    }

    /**
     * Leaving edit mode clears every selection, so a later edit session starts with nothing
     * selected.
     */
    private void onEditClick(View view) {
        editMode = !editMode;
        if (!editMode) {
            for (StarNews starNews : newsList) {
                starNews.setSelected(false);
            }
            editTv.setText(R.string.edit);
        } else {
            editTv.setText(R.string.cancel);
        }
        refreshViews();
    }


    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(R.layout.star_news_item, new SlimInjector<StarNews>() {
                    @Override
                    public void onInject(StarNews data, IViewInjector injector) {
                        // Reads the selection from newsList at the adapter position, the same list
                        // that onItemClick toggles.
                        final int pos = injector.getItemPosition();
                        if (newsList.get(pos).isSelected()) {
                            ((ImageView) injector.findViewById(R.id.select_status_iv)).setImageResource(R.drawable.ic_selected);
                            injector.findViewById(R.id.border_layout).setBackgroundResource(R.drawable.star_news_item_selected_bg);
                        } else {
                            ((ImageView) injector.findViewById(R.id.select_status_iv)).setImageResource(R.drawable.ic_un_select);
                            injector.findViewById(R.id.border_layout).setBackgroundResource(R.drawable.star_news_item_bg);
                        }
                        // Each bound row also sets the delete button's visibility.
                        // updateDeleteButton repeats this and additionally hides the button when
                        // the list is empty.
                        if (editMode) {
                            injector.visible(R.id.select_status_iv);
                            deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            injector.gone(R.id.select_status_iv);
                            deleteButton.setVisibility(View.GONE);
                        }
                        injector.text(R.id.title_tv, data.getTitle());
                        injector.text(R.id.source_tv, data.getSource());
                        injector.text(R.id.time_tv, DateUtil.getNewsPublishTime(data.getPublishTime()));
                        final List<String> imageUrl = data.getImageUrl();
                        // With no image URLs the poster is hidden. Otherwise only the first URL is
                        // loaded with a 2dp corner, and an empty first URL leaves the poster
                        // visible with no image loaded.
                        if (imageUrl == null || imageUrl.isEmpty()) {
                            injector.gone(R.id.poster_iv);
                        } else {
                            injector.visible(R.id.poster_iv);
                            final String url = imageUrl.get(0);
                            if (!TextUtils.isEmpty(url)) {
                                ImageLoader.loadRoundedImage(BaseApplication.get(), url, UIUtil.dip2px(2f), (ImageView) injector.findViewById(R.id.poster_iv));
                            }
                        }
                        injector.clicked(R.id.item_view, v -> onItemClick(injector, data, v));
                    }

                    // In edit mode a tap toggles selection and redraws. Otherwise skipType 1 or 2
                    // opens InfoDetailActivity with that type and the news id, and any other value
                    // does nothing.
                    private void onItemClick(IViewInjector injector, StarNews data, View v) {
                        if (editMode) {
                            int position = injector.getItemPosition();
                            StarNews starNews = newsList.get(position);
                            starNews.setSelected(!starNews.isSelected());
                            refreshViews();
                        } else {
                            final int skipType = data.getSkipType();
                            if (skipType == 1) {
                                InfoDetailActivity.start(MineCollectActivity.this, "", 1, data.getNewsId(), null);
                            } else if (skipType == 2) {
                                InfoDetailActivity.start(MineCollectActivity.this, "", 2, data.getNewsId(), null);
                            }
                        }
                    }
                })
                .attachTo(recyclerView);
        adapter.updateData(newsList);
    }

    /**
     * Fetches the next page when scrolling settles with the last item fully visible. With 30
     * items, index 29 must be fully on screen.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        // Only counts if the latest scroll step moved down. An upward step, or a
                        // step of 0, clears the flag, so settling at the bottom after an upward
                        // fling loads nothing.
                        if (scrolledDown) {
                            loadNews();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Overwritten on every scroll step, so only the latest direction counts.
                scrolledDown = dy > 0;
            }
        });
    }

    /**
     * An empty list forces the empty view and leaves edit mode. A non-empty list does not switch
     * back to the success view; loadNews does that.
     */
    private void refreshViews() {
        if (newsList.isEmpty()) {
            stateLayout.showEmptyView();
            editTv.setVisibility(View.GONE);
            editMode = false;
            editTv.setText(R.string.edit);
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    private void loadNews() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Offset is the number of items already held. With 30 held, the request asks for 30 more
        // starting at 30.
        informationLoader.getStarNewsList(30, newsList.size())
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new ResponseObserver<BaseResponse<StarListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<StarListResponse> response) {
                        if (response.isSuccess()) {
                            // The page is appended, not replaced; CollectEvent and the initial
                            // load are the only paths that start from an empty list.
                            newsList.addAll(response.getData().getStarNewsList());
                            if (newsList.isEmpty()) {
                                stateLayout.showEmptyView();
                                editTv.setVisibility(View.GONE);
                            } else {
                                stateLayout.showSuccessView();
                                editTv.setVisibility(View.VISIBLE);
                            }
                            refreshViews();
                        } else {
                            Tip.showShortToast(response.getMsg());
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Stored so the next loadNews can cancel this request.
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateLayout.showErrorView();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collect);
        // Views and the adapter must exist before loadNews, because its callback updates
        // stateLayout and calls refreshViews.
        initViews();
        loadNews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return, which also resets edit mode if the list has become empty.
        refreshViews();
    }

    private void updateDeleteButton() {
        if (editMode && !newsList.isEmpty()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        final int deleteNewCount = countSelected();
        if (deleteNewCount <= 0) {
            deleteButton.setText(getString(R.string.delete));
        } else {
            // Three selected items give the delete label followed by "(3)"; the button stays
            // disabled while the count is 0.
            deleteButton.setText(String.format(Locale.CHINA, "%s(%d)", getString(R.string.delete), deleteNewCount));
        }
        deleteButton.setEnabled(deleteNewCount > 0);
    }
}
