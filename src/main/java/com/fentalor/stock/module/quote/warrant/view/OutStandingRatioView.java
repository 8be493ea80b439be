package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse;

import formatter.QuoteFormatter;

/**
 * One call-price cell of the CBBC outstanding chart: its price range and shares, over a bar as long
 * as its shares against the largest cell's (bull cells in the rise colour, bear cells in the fall
 * colour).
 */
public class OutStandingRatioView extends AppCompatTextView {
    private static int priceBase;
    private static OutStandingResponse.CellBean maxCellBean;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OutStandingResponse.CellBean bean;

    public OutStandingRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setPriceBase(int base) {
        priceBase = base;
    }

    public static void setMaxCellBean(OutStandingResponse.CellBean max) {
        maxCellBean = max;
    }

    public void setMBean(OutStandingResponse.CellBean bean) {
        this.bean = bean;
        setText(bean.getPrcLowerStr(priceBase) + " - " + bean.getPrcUpperStr(priceBase)
                + "    " + bean.outstanding + " (" + bean.count + ")");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bean != null && maxCellBean != null && maxCellBean.outstanding > 0) {
            paint.setColor(QuoteFormatter.getColorBySign(bean.callPutFlag == 4 ? -1 : 1));
            paint.setAlpha(80);
            canvas.drawRect(0, 0, getWidth() * (float) bean.outstanding / maxCellBean.outstanding, getHeight(), paint);
        }
        super.onDraw(canvas);
    }
}
