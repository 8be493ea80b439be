/*
 * A vertical bar with two children, a network notice and a ViewFlipper of message rows, that hides
 * itself whenever both children are hidden. marqueeList is the source of the rows: every change to
 * it or to the line limit rebuilds all rows, and closing a row removes its item and rebuilds
 * again. Loading data only builds rows, so showMarqueeNotification must be called to make the
 * flipper visible. Flipping runs only while the flipper is visible and has more than one row.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar under a title that shows a network notice or a rolling list of messages (the marquee).
 * Tapping a message reports it to the listener; closable messages carry a close mark.
 */
public class NotificationBar extends LinearLayout {
    /**
     * Milliseconds per message, so each row stays three seconds before the next one.
     */
    private static final int FLIP_INTERVAL = 3000;

    private final TextView netNotice;
    private final ViewFlipper marquee;
    private final List<Object> marqueeList = new ArrayList<>();
    /**
     * Lines per message, unless an item's strategy gives a positive limit of its own.
     */
    private int marqueeMaxLine = 2;
    private MarqueeListener marqueeListener;

    public NotificationBar(@NonNull Context context) {
        this(context, null);
    }

    public NotificationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(ResUtils.getColor(context, R.color.notificationBarBackground));

        netNotice = createText(context);
        netNotice.setText(R.string.network_unavailable);
        netNotice.setVisibility(GONE);
        addView(netNotice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        marquee = new ViewFlipper(context);
        marquee.setFlipInterval(FLIP_INTERVAL);
        marquee.setVisibility(GONE);
        addView(marquee, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Both children start hidden, so the bar starts GONE until a notice or the marquee is
        // shown.
        updateVisibility();
    }

    private TextView createText(Context context) {
        TextView tv = new TextView(context);
        int padding = UIUtil.dip2px(8);
        tv.setPadding(UIUtil.dip2px(16), padding, UIUtil.dip2px(16), padding);
        // The plain float overload takes scaled pixels.
        tv.setTextSize(13);
        tv.setTextColor(ResUtils.getColor(context, R.color.notificationBarText));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    public void setOnMarqueeListener(MarqueeListener listener) {
        marqueeListener = listener;
    }

    public void setMarqueeMaxLine(int maxLine) {
        marqueeMaxLine = maxLine;
        rebuildMarquee();
    }

    /** Shows the given items (MarqueeItem) in place of the current ones. */
    public void setMarqueeDataList(List<?> list) {
        // The items are copied into marqueeList, so later changes to the caller's list don't show
        // until it is passed again.
        marqueeList.clear();
        if (list != null) {
            marqueeList.addAll(list);
        }
        rebuildMarquee();
    }

    /** Shows the server's messages in place of the current ones. */
    public void setMarqueeDatasList(List<MessageResponse.ResponseMessage> messageList) {
        List<MarqueeItem> items = new ArrayList<>();
        if (messageList != null) {
            for (MessageResponse.ResponseMessage message : messageList) {
                MarqueeItem item = new MarqueeItem();
                // A message with empty content shows its title instead; the custom content becomes
                // the strategy that createItemView reads for line limits and closing.
                item.setMessage(TextUtils.isEmpty(message.getContent()) ? message.getTitle() : message.getContent());
                item.setType(message.getMsgType());
                item.setStrategy(message.getCustomContent());
                items.add(item);
            }
        }
        setMarqueeDataList(items);
    }

    public void clearMarqueeList() {
        marqueeList.clear();
        rebuildMarquee();
    }

    public void showMarqueeNotification() {
        // An empty list keeps the marquee hidden, though the bar can still show for the network
        // notice.
        marquee.setVisibility(marqueeList.isEmpty() ? GONE : VISIBLE);
        startFlipping();
        updateVisibility();
    }

    public void dismissMarqueeNotification() {
        marquee.stopFlipping();
        marquee.setVisibility(GONE);
        updateVisibility();
    }

    /** Stops the rolling; the current message stays shown. */
    public void stopMarqueeNotification() {
        // Visibility is left as it is, and the next rebuild, from new data or a closed item,
        // starts flipping again while the marquee is visible with several rows.
        marquee.stopFlipping();
    }

    public void showNetNotification() {
        netNotice.setVisibility(VISIBLE);
        updateVisibility();
    }

    public void dismissNetNotification() {
        netNotice.setVisibility(GONE);
        updateVisibility();
    }

    private void startFlipping() {
        // A single row has nothing to flip to, so flipping is stopped instead of cycling one view.
        if (marquee.getVisibility() == VISIBLE && marquee.getChildCount() > 1) {
            marquee.startFlipping();
        } else {
            marquee.stopFlipping();
        }
    }

    private void updateVisibility() {
        boolean shown = netNotice.getVisibility() == VISIBLE || marquee.getVisibility() == VISIBLE;
        setVisibility(shown ? VISIBLE : GONE);
    }

    private void rebuildMarquee() {
        // Rows are rebuilt from scratch, so the position given to the listener is the item's index
        // in the list at this rebuild.
        marquee.stopFlipping();
        marquee.removeAllViews();
        for (int i = 0; i < marqueeList.size(); i++) {
            marquee.addView(createItemView(marqueeList.get(i), i));
        }
        // A non-empty list doesn't make the marquee visible here; that is left to
        // showMarqueeNotification.
        if (marqueeList.isEmpty()) {
            marquee.setVisibility(GONE);
            updateVisibility();
        } else {
            startFlipping();
        }
    }

    private View createItemView(Object bean, int position) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView message = createText(context);
        int maxLine = marqueeMaxLine;
        MessageStrategy strategy = null;
        if (bean instanceof MarqueeItem) {
            MarqueeItem item = (MarqueeItem) bean;
            message.setText(item.getMessage());
            strategy = item.getStrategy();
            if (strategy != null && strategy.getMaxLine() > 0) {
                maxLine = strategy.getMaxLine();
            }
        } else if (bean != null) {
            message.setText(bean.toString());
        }
        // A limit of zero or less is raised to one line.
        message.setMaxLines(Math.max(maxLine, 1));
        // bean and position are captured when the row is built and are passed on as they were
        // then.
        message.setOnClickListener(v -> {
            if (marqueeListener != null) {
                marqueeListener.onClick(bean, position);
            }
        });
        row.addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // Messages without a strategy, or whose strategy allows it, can be closed.
        if (strategy == null || strategy.getClickClose() == 1) {
            TextView close = createText(context);
            // Each row's close mark gets this same id.
            close.setId(R.id.notification_bar_close);
            close.setText("\u00D7");
            close.setOnClickListener(v -> closeItem(bean, position));
            row.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    private void closeItem(Object bean, int position) {
        // List.remove(Object) drops the first item equal to bean, and the rebuild renumbers the
        // rest, while the listener still gets the position the closed row had.
        marqueeList.remove(bean);
        rebuildMarquee();
        // rebuildMarquee already hides an empty marquee; dismissing it also stops flipping and
        // updates the bar's own visibility.
        if (marqueeList.isEmpty()) {
            dismissMarqueeNotification();
        }
        if (marqueeListener != null) {
            marqueeListener.onClose(bean, position);
        }
    }

    /** Hears taps on a message and on its close mark; bean is the item shown. */
    public interface MarqueeListener {
        void onClick(Object bean, int position);

        void onClose(Object bean, int position);
    }

    /** One message of the marquee: its text, its kind and how it may be closed. */
    public static class MarqueeItem {
        private String message;
        private int type;
        private MessageStrategy strategy;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MessageStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(MessageStrategy strategy) {
            this.strategy = strategy;
        }
    }
}
