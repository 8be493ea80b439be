/*
 * Shows a profile tab that combines the current quote, warrant details and the change of a related
 * quote. All three come from a StockDetailViewModel shared with the nearest StockDetailFragment
 * ancestor. initBaseView finds that view model, binds the views and attaches the name click
 * handler. onResume attaches three observers and onPause removes them, so the views are redrawn
 * only while the fragment is resumed. The ceiling and floor need both a quote and a warrant, so
 * updateQuote and updateWarrant each redraw them using the other LiveData's current value.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;

import formatter.QuoteFormatter;

public class InlineProfileFragment extends BaseStockTabFragment {

    private TextView nameView;
    private TextView changeView;
    private TextView issuerView;
    private TextView priceCeilView;
    private TextView priceFloorView;
    private TextView rateExchangeView;
    private TextView numPublishView;
    private TextView dateComeView;
    private TextView deadlineView;
    private TextView subplusView;
    private TextView stockCodeView;
    private TextView stockNameView;

    /**
     * Assigned in initBaseView, which must run before onResume attaches observers or any update
     * method reads LiveData values.
     */
    private StockDetailViewModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inline_profile;
    }

    private void bindViews(View view) {
        nameView = view.findViewById(R.id.tv_name_control);
        changeView = view.findViewById(R.id.tv_change_control);
        rateExchangeView = view.findViewById(R.id.tv_rate_exchange);
        numPublishView = view.findViewById(R.id.tv_num_publish);
        dateComeView = view.findViewById(R.id.tv_date_come);
        deadlineView = view.findViewById(R.id.tv_deadline);
        subplusView = view.findViewById(R.id.tv_subplus);
        stockCodeView = view.findViewById(R.id.tv_stock_code);
        stockNameView = view.findViewById(R.id.tv_stock_name);
        issuerView = view.findViewById(R.id.tv_issuer);
        priceCeilView = view.findViewById(R.id.tv_price_ceil);
        priceFloorView = view.findViewById(R.id.tv_price_floor);

    }

    /**
     * Fills the warrant-only fields. The ceiling and floor are drawn here too, so they appear even
     * if the warrant arrives after the quote.
     */
    private void updateWarrant(WarrantStock stockWarrant) {
        issuerView.setText(QuoteFormatter.getIssuer(stockWarrant));
        // Ceiling and floor use whatever quote is cached when the warrant arrives, possibly null.
        // updateQuote refreshes these two views when a later quote arrives.
        QuoteInfo quote = viewModel.getQuoteInfoLiveData().getValue();
        priceCeilView.setText(QuoteFormatter.getPriceCeil(quote, stockWarrant));
        priceFloorView.setText(QuoteFormatter.getPriceFloor(quote, stockWarrant));
        rateExchangeView.setText(QuoteFormatter.getRateExchange(stockWarrant));
        numPublishView.setText(QuoteFormatter.getNumPublish(stockWarrant));
        dateComeView.setText(QuoteFormatter.getDateCome(stockWarrant));
        subplusView.setText(QuoteFormatter.getSubplus(stockWarrant));
    }

    /**
     * Stores the quote so onNameClick can use it later. The ceiling and floor are redrawn only
     * when a warrant value is already cached; otherwise they keep what updateWarrant or the layout
     * last set.
     */
    private void updateQuote(QuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
        nameView.setText(QuoteFormatter.getName(quoteInfo));
        stockCodeView.setText(QuoteFormatter.getStockCode(quoteInfo));
        stockNameView.setText(QuoteFormatter.getStockName(quoteInfo));
        deadlineView.setText(QuoteFormatter.getDeadline(quoteInfo));
        WarrantStock stockWarrant = viewModel.getWarrantLiveData().getValue();
        if (stockWarrant != null) {
            priceCeilView.setText(QuoteFormatter.getPriceCeil(quoteInfo, stockWarrant));
            priceFloorView.setText(QuoteFormatter.getPriceFloor(quoteInfo, stockWarrant));
        }
    }

    /**
     * Holds the last quote delivered by quoteObserver and stays null until the first one arrives.
     */
    private QuoteInfo quoteInfo;

    /**
     * Opens the detail screen for the quote's market and code, and does nothing when the formatter
     * yields no secu id.
     */
    private void onNameClick(View view) {
        SecuID secuID = QuoteFormatter.getSecuId(quoteInfo);
        if (secuID == null) {
            return;
        }
        StockDetailActivity.startActivity(mActivity, secuID.getMarket(), secuID.getCode());
    }

    private void bindClickListeners() {
        nameView.setOnClickListener(this::onNameClick);
    }

    /**
     * Driven by the related-quote LiveData, not the main quote, so the change text and colour
     * follow that related security. The %s format turns a null formatter result into the text
     * "null".
     */
    private void updateChange(QuoteInfo quoteInfo) {
        changeView.setText(String.format("%s", QuoteFormatter.formatChange(quoteInfo)));
        changeView.setTextColor(QuoteFormatter.getChangeColor(quoteInfo));
    }

    /**
     * The observers are kept as final fields so that onPause removes the same instances onResume
     * added.
     */
    private final Observer<QuoteInfo> quoteObserver = quoteInfo -> {
        updateQuote(quoteInfo);
    };

    private final Observer<QuoteInfo> relatedQuoteObserver = quoteInfo -> {
        updateChange(quoteInfo);
    };

    private final Observer<WarrantStock> warrantObserver = stockWarrant -> {
        updateWarrant(stockWarrant);
    };

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // Walks up the parent chain and stops at the first StockDetailFragment. With no such
        // ancestor the loop ends at null and the view model falls back to this fragment's own
        // scope, which shares nothing. For example, with a pager fragment under
        // StockDetailFragment, the loop visits the pager first, then the detail fragment, and
        // breaks there.
        Fragment fragment = this;
        while (fragment != null) {
            fragment = fragment.getParentFragment();
            if (fragment instanceof StockDetailFragment) {
                break;
            }
        }
        viewModel = new ViewModelProvider(fragment != null ? fragment : this).get(StockDetailViewModel.class);
        bindViews(rootView);
        bindClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal pairs with the observe calls in onResume, so each resume adds exactly one
        // observer of each kind.
        viewModel.getQuoteInfoLiveData().removeObserver(quoteObserver);
        viewModel.getRelatedQuoteLiveData().removeObserver(relatedQuoteObserver);
        viewModel.getWarrantLiveData().removeObserver(warrantObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LiveData hands the latest stored value to a newly added observer, so every resume
        // redraws the views from cached data.
        viewModel.getQuoteInfoLiveData().observe(this, quoteObserver);
        viewModel.getRelatedQuoteLiveData().observe(this, relatedQuoteObserver);
        viewModel.getWarrantLiveData().observe(this, warrantObserver);
    }

    @Override
    public int getTabId() {
        // A fixed id for this tab; NewsFragment returns 100.
        return 501;
    }

}
