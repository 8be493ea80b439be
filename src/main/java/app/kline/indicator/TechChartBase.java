/*
 * Base class for the K-line indicator panes. It holds the drawing rectangles, one shared
 * TextPaint, the visible index window and the value range, and turns indicator values into pixel
 * paths. draw stores the layout and recomputes the range through the subclass's computeValueRange
 * only when the dirty flag is set or the window has moved. It then draws the top label row from
 * getTopTextItems; subclasses call it first and then plot with minValue and valueScale.
 * updateLastNode hands new nodes to the subclass's IndicatorData and sets dirty so the next draw
 * recomputes. The top row shrinks its text size until it fits its rectangle and can place a help
 * icon after the title.
 */
package app.kline.indicator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.Gravity;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.kline_chart.KLineNode;
import com.fentalor.stock.module.quote.view.kline_chart.KLineUtil;
import com.fentalor.stock.utils.DensityUtil;
import com.yx.basic.base.BaseApplication;
import com.yx.quote.domainmodel.model.Stock;
import theme.DrawableLoader;
import indicators.IndicatorData;
import formatter.QuoteFormatter;
import kline.settings.KLineSettings;

import java.util.List;

/**
 * 技术指标基类
 */
public abstract class TechChartBase {


    /**
     * Rounds the joints of the indicator polylines; it is applied in drawPaths and cleared again
     * afterwards.
     */
    protected CornerPathEffect cornerEffect;

    /**
     * 绘制技术指标的矩形区域
     */
    protected Rect dispRect;

    /**
     * 顶部文字的矩形区域
     */
    protected Rect topTextRect;

    /**
     * 画笔
     */
    protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 字符尺寸的信息
     */
    protected Paint.FontMetrics fontMetrics;
    /**
     * 绘制的起始点 在节点集合中的索引
     */
    protected int startIndex = -1;
    /**
     * 绘制的结束点 在节点集合中的索引
     */
    protected int endIndex = -1;
    /**
     * 最小取值
     */
    protected volatile double minValue = 0;
    /**
     * Upper bound of the visible range. Together with minValue it sets valueScale and the max,
     * center and min value strings.
     */
    protected volatile double maxValue = 0;

    /**
     * When set, the top row gives its first slot to the adjust type and countTopItems caps how
     * many items are drawn.
     */
    protected boolean adjustEnabled;
    /**
     * 绘制的刷新开关
     */
    protected volatile boolean dirty;
    /**
     * 字符高度
     */
    protected int fontHeight;
    /**
     * 顶部文字字号
     */
    protected int topTextSize;
    /**
     * 坐标翻译成具体的Y值的系数
     */
    protected double valueScale;
    /**
     * 节点绘制的起始点坐标偏移值
     */
    private int offsetX;
    /**
     * 节点的宽度
     */
    private int nodeWidth;
    /**
     * 节点的间隙
     */
    private int nodeGap;

    private final Rect aboutIconRect = new Rect();
    /**
     * Icon size in px, used as the icon width when it is drawn in the top row.
     */
    private final int aboutIconSize = DensityUtil.dp2px(12.0F);

    /**
     * 股票基本信息
     */
    protected Stock stock;

    /**
     * 节点集合
     */
    protected List nodes;

    /**
     * 顶部指标值之间的间隙
     */
    protected int textGap;

    /**
     * Decimal places used when formatting every value this chart shows.
     */
    protected int decimalDigits;

    protected int topLabelMarginValue;
    /**
     * When true, subclasses drop the indicator name from their labels, and countTopItems allows
     * one item fewer.
     */
    protected boolean topLabelMarginEnabled;

    protected boolean showAboutIcon;

    /**
     * 文字号
     */
    protected int fontSize;
    /**
     * Question-mark bitmap picked by night mode in the constructor; it is drawn after the title
     * when showAboutIcon is set.
     */
    private final Bitmap aboutIcon;

    protected TechChartBase(Stock stock, List nodes
            , Rect dispRect, Rect topTextRect, int commFontSize, int topTextSize, int decimalDigits) {
        if (DrawableLoader.getInstance().isNightMode()) {
            aboutIcon = BitmapFactory.decodeResource(BaseApplication.get().getResources(), R.drawable.ic_question);
        } else {
            aboutIcon = BitmapFactory.decodeResource(BaseApplication.get().getResources(), R.drawable.ic_question_black);
        }

        this.decimalDigits = decimalDigits;
        this.nodes = nodes;
        setStock(stock);
        setDispRect(dispRect);
        setTopTextRect(topTextRect);
        setFontSize(commFontSize, topTextSize);

        cornerEffect = new CornerPathEffect(KLineUtil.dip2px(2.0F));

        // Starts dirty so the first draw always computes the value range.
        dirty = true;
    }

    public void setTopTextRect(Rect rect) {
        topTextRect = rect;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setDispRect(Rect dispRect) {
        this.dispRect = dispRect;
    }

    public void setShowAboutIcon(boolean show) {
        if (this.showAboutIcon != show) {
            this.showAboutIcon = show;
        }
    }

    public void setFontSize(int commFontSize, int topTextSize) {
        this.fontSize = commFontSize;

        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(KLineUtil.getTextMediumTypeFace());
        fontMetrics = textPaint.getFontMetrics();
        // Text height from the top of the tallest glyph to the descent, rounded up, plus 2 px.
        fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;

        // The gap between top-row items is half the font size; for example, 12 px text gives 6 px.
        textGap = this.fontSize / 2;

        this.topTextSize = topTextSize;
    }

    public void setTopLabelMargin(int marginValue) {
        // A margin of 0 turns the margin layout off; any other value turns it on.
        setTopLabelMargin(marginValue != 0, marginValue);
    }

    public void setTopLabelMargin(boolean enabled, int value) {
        this.topLabelMarginEnabled = enabled;
        this.topLabelMarginValue = value;
    }


    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int nodeWidth, int nodeGap
            , int selectedIndex, int selectedOffset) {
        this.offsetX = offsetX;
        this.nodeWidth = nodeWidth;
        this.nodeGap = nodeGap;
        // Recomputes only when dirty or when the index window has changed. A scroll that only
        // changes offsetX reuses the stored range.
        if (dirty || this.startIndex != startIndex || this.endIndex != endIndex) {
            computeValueRange(startIndex, endIndex);

            dirty = false;
        }

        // With no selection (a negative index), the labels show the last visible node.
        drawTopText(canvas, nodeWidth, selectedIndex >= 0 ? selectedIndex : endIndex, selectedOffset);
    }

    /**
     * 绘制Top文字
     */
    protected void drawTopText(Canvas canvas, int nodeWidth, int selectedIndex, int selectedOffset) {
        canvas.save();
        canvas.clipRect(topTextRect);

        final boolean renderAdjustText = isAdjustEnabled();
        // May return null or an empty array, as MaChart does at the minimum node width; that case
        // falls through to the adjust-type branch.
        TextItem[] textList = getTopTextItems(nodeWidth, selectedIndex, selectedOffset);

        if (textList != null && textList.length > 0) {
            int left = topTextRect.left;
            int center = topTextRect.centerY();
            // The fitted size is written back to topTextSize, so later frames start from the
            // smaller size; only setFontSize raises it again.
            topTextSize = fitTextSize(textList, topTextSize, textGap, topTextRect.width(), textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(1.2F);
            textPaint.setPathEffect(null);
            textPaint.setTextSize(topTextSize);
            for (int i = 0; i < countTopItems(textList); ++i) {
                if (textList[i] != null) {
                    textPaint.setColor(textList[i].color);
                    KLineUtil.drawText(canvas, textPaint, textList[i].text, left, center, Gravity.CENTER_VERTICAL);
                    left += KLineUtil.getTextWidth(textList[i].text, textPaint) + textGap;

                    if (showAboutIcon) {
                        // The icon follows the title: item 1 when item 0 holds the adjust type,
                        // otherwise item 0.
                        if ((renderAdjustText && i == 1) || (!renderAdjustText && i == 0)) {
                            aboutIconRect.set(left, topTextRect.top
                                    , left + aboutIconSize, topTextRect.bottom);
                            canvas.drawBitmap(aboutIcon, null, aboutIconRect, textPaint);
                            left += (aboutIconSize + textGap);
                        }
                    }
                }
            }

        } else if (renderAdjustText) {
            //没有顶部文字项时，仍需要显示复权类型
            final String adjustText = QuoteFormatter.formatAdjustType(KLineSettings.getAdjusted().getAdjustType());
            textPaint.setTextSize(topTextSize);
            textPaint.setColor(KLineUtil.getTextColorTitle());
            KLineUtil.drawText(canvas, textPaint, adjustText
                    , topTextRect.left, topTextRect.centerY(), Gravity.CENTER_VERTICAL);
        }

        canvas.restore();
    }

    /**
     * With adjust text on, at most 6 items are drawn, or 5 with the label margin. For example,
     * MaChart with 6 periods builds 8 slots and shows the adjust type, the title and the first
     * four MA values.
     */
    protected int countTopItems(final TextItem[] textList) {
        if (isAdjustEnabled()) {
            if (topLabelMarginEnabled) {
                return Math.min(5, textList.length);
            } else {
                return Math.min(6, textList.length);
            }
        }
        return textList.length;
    }

    protected int fitTextSize(TextItem[] textList, int textSize, int textGap
            , int maxWidth, Paint paint) {
        // Lowers the size by one pixel per recursive call until the row fits maxWidth or the size
        // is 1, and leaves the paint at the returned size.
        paint.setTextSize(textSize);
        int totalWidth = 0;
        for (int i = 0; i < countTopItems(textList); ++i) {
            if (textList[i] != null) {
                totalWidth += KLineUtil.getTextWidth(textList[i].text, paint) + textGap;


                if (showAboutIcon) {
                    if (i == 0) {
                        totalWidth += aboutIcon.getWidth() + this.textGap;
                    }
                }
            }
        }
        // Removes the gap counted after the last item. For example, items of 100 and 80 px with
        // gap 6 total 192 before this line and 186 after it; if maxWidth is 180, the call repeats
        // one pixel smaller.
        totalWidth -= textGap;
        if (totalWidth > maxWidth && textSize > 1) {
            return fitTextSize(textList, textSize - 1, textGap, maxWidth, paint);
        }
        return textSize;
    }

    public void setAdjustType(boolean enabled) {
        if (this.adjustEnabled != enabled) {
            this.adjustEnabled = enabled;
        }
    }

    protected boolean isAdjustEnabled() {
        return adjustEnabled;
    }

    /**
     * 通过节点的索引获取节点对象
     */
    protected KLineNode getNode(int index) {
        // Returns null for a null list or an index out of range instead of throwing.
        if (nodes != null && index >= 0 && index < nodes.size()) {
            return (KLineNode) nodes.get(index);
        }

        return null;
    }

    /**
     * 刷新最新的节点集合
     */
    public void updateLastNode(List<KLineNode> nodes, KLineNode lastNode) {
        this.nodes = nodes;

        final IndicatorData indicatorData = getData();
        if (indicatorData != null) {
            indicatorData.updateLastNode(nodes, lastNode);
        }

        // Forces the next draw to recompute the range even if the window is unchanged.
        dirty = true;
    }

    /**
     * 计算取值范围
     */
    protected void computeValueRange(int startIndex, int endIndex) {
    }

    /**
     * 顶部文字信息
     */
    protected abstract TextItem[] getTopTextItems(int nodeWidth, int selectedIndex, int selectedOffset);

    /**
     * 绘制线段
     */
    protected void addValuePoint(Path[] paths, int lineIndex
            , double[] valueList, int nodeIndex
            , float x, float originY) {
        // Maps a value to y. For example, minValue 10, valueScale 2, value 30 and originY 400 give
        // 400 - 40 = 360.
        float y = (float) (originY - (valueList[nodeIndex] - minValue) * valueScale);
        addPathPoint(paths, lineIndex, x, y);
    }

    /**
     * 绘制线段
     */
    protected void addPathPoint(Path[] paths, int lineIndex, float x, float y) {
        // The first point of each line starts its path with moveTo and later points extend it, so
        // each frame must pass an array whose entries start out null.
        if (paths[lineIndex] == null) {
            paths[lineIndex] = new Path();
            paths[lineIndex].moveTo(x, y);
        } else {
            paths[lineIndex].lineTo(x, y);
        }
    }

    /**
     * 根据x坐标判定是否需要绘制
     */
    boolean isIndexVisible(int index) {
        // x is the node's left edge, counted from the drawing start. For example, left 0, offset
        // 0, width 8 and gap 2 put index startIndex + 3 at 30, which is visible only if 38 fits
        // within the right edge.
        int x = dispRect.left + offsetX + (index - startIndex)
                * (nodeWidth + nodeGap);
        return x >= dispRect.left
                && x + nodeWidth <= dispRect.right;
    }


    /**
     * 根据路径绘制折线图
     */
    protected void drawPaths(Canvas canvas, Path[] paths) {
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setPathEffect(cornerEffect);
        textPaint.setStrokeWidth(1.6F);
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i] != null) {
                // The line color follows the path index, matching the colors that the subclasses
                // give their top labels.
                textPaint.setColor(KLineUtil.getLineColor(i));
                canvas.drawPath(paths[i], textPaint);
            }
        }

        // Clears the rounded-corner effect so that later text and bar drawing with the same paint
        // is not affected.
        textPaint.setPathEffect(null);
    }

    public Paint getPaint() {
        return textPaint;
    }

    public String getCenterValueString() {
        // Midpoint of the range; for example, 10 and 30 give 20.
        return KLineUtil.reBuildNum(decimalDigits, (minValue + maxValue) / 2);
    }

    public String getMaxValueString() {
        return KLineUtil.reBuildNum(decimalDigits, maxValue);
    }

    public String getMinValueString() {
        return KLineUtil.reBuildNum(decimalDigits, minValue);
    }

    protected abstract IndicatorData getData();

    /**
     * Non-static inner class, so each item is created from a chart instance; it holds one label
     * and its color.
     */
    public class TextItem {

        protected TextItem(String text, int color) {
            this.color = color;
            this.text = text;
        }

        public final int color;
        public final String text;
    }
}
