/*
 * Shows news items in a RecyclerView, one row per NewsBean. setDataList replaces and addDataList
 * appends to the adapter's own list, and onBindViewHolder reads from that list, looks up the row's
 * views and sets text, colors, visibility and click actions from the bean. Read state lives in
 * NewsReadManager: binding colors the title from it and a row tap records the item as read.
 */
package com.fentalor.stock.module.information.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.AdJumpHandler;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import app.ai.AiChatHelper;
import newsread.NewsReadManager;

/**
 * The rows of a news list: title, first picture, first related stock with its change, source and
 * time. A tap opens the article (and greys its title); a tap on the stock opens its quote.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {
    private final BaseFragment fragment;
    /**
     * Neither setDataList nor addDataList notifies the RecyclerView, so callers must call a notify
     * method after changing the data.
     */
    private final List<NewsBean> items = new ArrayList<>();

    public NewsAdapter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public NewsBean getItemPosition(int position) {
        // Returns null instead of throwing for a position outside the list, e.g. -1 or size.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setDataList(List<NewsBean> list) {
        items.clear();
        addDataList(list);
    }

    public void addDataList(List<NewsBean> list) {
        // A null list adds nothing, so setDataList(null) leaves the adapter empty.
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NewsBean bean = items.get(position);
        View row = holder.itemView;
        // Views are looked up on every bind because Holder keeps no references to them.
        TextView title = row.findViewById(R.id.news_title_tv);
        ImageView small = row.findViewById(R.id.news_small_iv);
        View stockInfo = row.findViewById(R.id.stock_info_ll);
        TextView stockName = row.findViewById(R.id.stock_name_tv);
        TextView stockChg = row.findViewById(R.id.stock_chg_tv);
        TextView source = row.findViewById(R.id.news_source_tv);
        TextView time = row.findViewById(R.id.news_times_tv);
        // Hides the divider only under the last row: with 10 items, position 9 gets GONE and
        // positions 0 to 8 VISIBLE.
        row.findViewById(R.id.news_line_view).setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        title.setText(bean.getTitle());
        boolean read = NewsReadManager.getInstance().isRead(bean).isRead();
        title.setTextColor(ResUtils.getColor(row.getContext(),
                read ? R.color.dark_third_text_color : R.color.dark_default_text_color));
        // Rows are recycled, so each branch here sets visibility both ways; dropping the VISIBLE
        // case would leave a view hidden by an earlier item. Only the first picture is loaded.
        if (bean.getImgList() == null || bean.getImgList().isEmpty()) {
            small.setVisibility(View.GONE);
        } else {
            small.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(row.getContext(), bean.getImgList().get(0), 5, small);
        }
        if (TextUtils.isEmpty(bean.getStockName())) {
            stockInfo.setVisibility(View.GONE);
        } else {
            stockInfo.setVisibility(View.VISIBLE);
            stockName.setText(bean.getStockName());
            stockChg.setText(bean.getStockChg());
            // Name and change share one color, chosen from the change in percent.
            stockName.setTextColor(AdJumpHandler.getPriceColor(bean.getStockChgValue()));
            stockChg.setTextColor(AdJumpHandler.getPriceColor(bean.getStockChgValue()));
        }
        stockInfo.setOnClickListener(v -> StockDetailActivity.startActivity(fragment.mActivity, bean.getStock()));
        source.setText(bean.getSource());
        source.setVisibility(TextUtils.isEmpty(bean.getSource()) ? View.GONE : View.VISIBLE);
        time.setText(DateUtil.getNewsPublishTime(bean.getPublishTime()));
        row.setOnClickListener(v -> {
            NewsReadManager.getInstance().markRead(bean);
            // Greys the title right away, since the bound color is only recomputed on the next
            // bind.
            title.setTextColor(ResUtils.getColor(row.getContext(), R.color.dark_third_text_color));
            InfoDetailActivity.start(fragment.mActivity, "", 1, bean.getNewsId(), bean.getAlgorithm());
        });
        // Binds the summary button with this item's id on every bind, so a recycled row points at
        // its current item.
        AiChatHelper.bindSummaryButton(row.findViewById(R.id.aiView), fragment, bean.getNewsId());
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
