/*
 * Builds the industry picker and push switch for one market's monitor page, and loads the industry
 * list and its push settings. setupView wires a throttled drop-down on the switch's name view and
 * a switch layout that checks quote permission before toggling. loadData reads the cached industry
 * list, sends its versions to the server and merges any newer market blocks into the cache. It
 * then builds tempList and the pinyin index, and chains into the push-setting request. The chosen
 * industry lives in the name view's tag, and the selection, the switch state and
 * onPushSwitchChanged all read it.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCachePrefs;
import com.fentalor.stock.module.quote.monitor.api.bean.Industry;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryPushItem;
import com.fentalor.stock.module.quote.monitor.api.bean.PushItem;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndustryDropDown;
import com.fentalor.stock.module.quote.monitor.view.IndustrySelectPopup;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import com.jakewharton.rxbinding4.view.RxView;
import observer.ResponseObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class MonitorIndustryFrag extends MonitorSubBaseFrag {
    /**
     * Industry lists for all three languages: loaded from NewsCachePrefs in loadData and patched
     * in place by mergeIndustryResponse when the server has newer versions.
     */
    private IndusTryListResponse industryResponse;
    /**
     * Distinct pinyin initials in first-seen order, rebuilt by buildIndustryItems and handed to
     * IndustryDropDown together with pinyinIndexMap.
     */
    private List pinyinFirsts = new ArrayList();
    private Map pinyinIndexMap = new HashMap();

    @Override
    public int getPageType() {
        return 1;
    }

    @Override
    protected void setupView() {
        TextView tv_Name = switchView.getKeyTv();
        tv_Name.setCompoundDrawablePadding(UIUtil.dip2px(4.0F));
        ResUtils.setRightDrawableSized(mActivity, tv_Name, R.drawable.ic_pull_down_gray, UIUtil.dip2px(12.0F), UIUtil.dip2px(12.0F));
        // throttleFirst drops further taps within 500 ms of the last accepted one, so a double tap
        // opens only one drop-down.
        RxView.clicks(tv_Name).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleClick((Unit) o);
            }

            public void handleClick(Unit clickEvent) {
                super.onNext(clickEvent);
                // tempList is filled only after a non-empty industry list was built, so the
                // drop-down never opens on an empty list.
                if (tempList == null || tempList.isEmpty()) return;

                // The current tag is passed in so the drop-down can mark the item already chosen.
                IndustryDropDown ddpwd = new IndustryDropDown(mActivity,
                        (IndustryPushItem) tv_Name.getTag(),
                        tempList, pinyinFirsts, pinyinIndexMap, new IndustrySelectPopup.SelectListener<IndustryPushItem>() {
                    @Override
                    public void onSelect(int position, IndustryPushItem item) {
                        tv_Name.setTag(item);
                        tv_Name.setText(item.getName());
                        switchView.setOpen(item.getStatus() == 1);
                        // Signals of the previous industry are cleared and the loading view shown
                        // before reload, so stale rows are not shown under the new name.
                        signalList.clear();
                        stateLayout.showLoadingView();
                        reload();
                    }
                });
                // The popup is 25 dp narrower than the name view it hangs from.
                ddpwd.setPopupWidth(tv_Name.getWidth() - UIUtil.dip2px(25.0F));
                ddpwd.showAsDropDown(tv_Name);
            }
        });
        switchView.setListener(view -> showPushTips(view));
        // The switch ignores direct taps, so every toggle goes through the layout click handler
        // below and its permission and confirm checks.
        switchView.getSwitch().setClickable(false);
        RxView.clicks(switchView.getSwitchLayout()).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object o) {
                handleClick((Unit) o);
            }

            public void handleClick(Unit clickEvent) {
                super.onNext(clickEvent);
                // Quote permission below 2 for this market only shows the explanation dialog and
                // leaves the switch unchanged.
                if (SingleManager.getUserInfo().getQuotePermission(market) < 2) {
                    String text = getResources().getString(R.string.monitor_quote_permission_describe_tips);
                    Tip.showTipDialog(mActivity, text);
                } else {
                    // Turning off applies at once; turning on waits for the user to confirm, and
                    // cancelling does nothing.
                    if (switchView.isOpen()) {
                        switchView.setOpen(false);
                    } else {
                        String text = ResUtils.getTopString(R.string.monitor_industry_push_open_tips);
                        Tip.showCancelableConfirm(mActivity, text, () -> openSwitch(), () -> {
                        });
                    }
                }
            }

            private void openSwitch() {
                switchView.setOpen(true);
            }
        });
        // Switch changes go to onPushSwitchChanged, which sends a setting only when the new state
        // differs from the selected item's status.
        switchView.setOnCheckedChangeListener((compoundButton, open) -> onPushSwitchChanged(compoundButton, open));
    }

    @Override
    public void loadData() {
        IndusTryListResponse old = NewsCachePrefs.getIndustryList();
        industryResponse = old;
        // With no cache all versions stay 0, so any server version above 0 counts as newer and the
        // whole response is taken.
        int hsVersion = 0, hkVersion = 0, usVersion = 0;
        if (old != null) {
            hsVersion = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getHs().getVersion();
            hkVersion = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getHk().getVersion();
            usVersion = industryResponse.getIndustryLangByLangType(Global.getAppLangType()).getUs().getVersion();
        }
        // Effectively final copies are needed because the flatMap lambda captures them.
        int finalHsVersion = hsVersion;
        int finalHkVersion = hkVersion;
        int finalUsVersion = usVersion;
        loader.getIndusTryList(hsVersion, hkVersion, usVersion)
                .flatMap(indusTryList -> handleIndustryResponse(finalHsVersion, finalHkVersion, finalUsVersion, indusTryList))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse<PushSettingListResponse> response) {
                        super.onNext(response);
                        // A failed push-setting response, or a failed industry response passed
                        // through by handleIndustryResponse, ends in the error state.
                        if (response != null && response.isSuccess()) {
                            PushSettingListResponse ret = response.getData();
                            applyPushSettings(ret);
                            // A null tag means nothing was selected yet, so a default is chosen;
                            // otherwise the selection is moved onto the freshly built item.
                            if (switchView.getKeyTv().getTag() == null) {
                                initDefaultSelection();
                            } else {
                                syncSelectedIndustry();
                            }
                            startPolling();
                        } else {
                            showErrorState();
                        }
                    }
                });
    }

    /**
     * Merges and saves a newer industry list, rebuilds tempList for this market and switches to
     * the push-setting request; it returns Observable.never() when there is nothing to show, so
     * the observer is not called and no error state appears.
     */
    private ObservableSource handleIndustryResponse(int finalHsVersion, int finalHkVersion, int finalUsVersion, BaseResponse response) {
        if (response != null && response.isSuccess()) {
            IndusTryListResponse ret = (IndusTryListResponse) response.getData();
            // Only the cn block's versions are compared, but a newer market is copied for all
            // three languages in mergeIndustryResponse. For example, cached hs=3, hk=5, us=2
            // against server hs=4, hk=5, us=2 merges only hs.
            if (ret != null && (ret.getCn().getHs().getVersion() > finalHsVersion
                    || ret.getCn().getHk().getVersion() > finalHkVersion
                    ||
                    ret.getCn().getUs().getVersion() > finalUsVersion)) {
                mergeIndustryResponse(ret, finalHsVersion, finalUsVersion, finalHkVersion);
                NewsCachePrefs.saveIndustryList(industryResponse);
            }
        }
        if (industryResponse == null) {
            if (response != null && !response.isSuccess()) {
                // A failed response reaches onNext, which shows the error state.
                return Observable.just(response);
            }
            return Observable.never();
        }
        IndustryLang industryLang = industryResponse.getIndustryLangByLangType(Global.getAppLangType());
        if (industryLang == null) {
            return Observable.never();
        }
        List<Industry> expectList = industryLang.getIndustriesByMarket(market);
        Log.d(TAG, "Industries = " + SingleManager.getGson().toJson(expectList));
        List<IndustryPushItem> tmp = buildIndustryItems(expectList);
        if (tmp == null) {
            return Observable.never();
        }
        // tempList is replaced only by a non-empty list, so an empty market keeps the previous
        // items.
        tempList = tmp;
        return loader.getPushSettingList();
    }

    /**
     * Returns null for a null or empty list, which handleIndustryResponse turns into
     * Observable.never(). It records the first index of each pinyin initial: initials A, A, B give
     * pinyinIndexMap {A=0, B=2} and pinyinFirsts [A, B].
     */
    private List buildIndustryItems(List<Industry> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        List<PushItem> industryItems = new ArrayList<PushItem>();
        pinyinFirsts.clear();
        pinyinIndexMap.clear();
        for (int i = 0; i < list.size(); i++) {
            IndustryPushItem item = new IndustryPushItem(list.get(i).getName(), list.get(i).getCode(), 1, 0,
                    list.get(i).getNum(), list.get(i).getPinyinFirst());
            industryItems.add(item);
            // Only the first occurrence of an initial is indexed; later items with the same
            // initial keep the earlier position.
            if (!pinyinIndexMap.containsKey(list.get(i).getPinyinFirst())) {
                pinyinIndexMap.put(list.get(i).getPinyinFirst(), i);
                if (!pinyinFirsts.contains(list.get(i).getPinyinFirst())) {
                    pinyinFirsts.add(list.get(i).getPinyinFirst());
                }
            }
        }
        return industryItems;
    }

    /**
     * Copies each sub-item's status onto the tempList entry whose code equals its identifier;
     * entries with no matching identifier keep the status set when they were built.
     */
    private void applyPushSettings(PushSettingListResponse ret) {
        for (PushSettingListResponse.ListBean item : ret.getList()) {
            if (item.getType() == 1) {
                for (PushSettingListResponse.ListBean.ListSubBean subItem : item.getList()) {
                    for (Object element : this.tempList) {
                        IndustryPushItem industry = (IndustryPushItem) element;
                        if (industry.getCode().equals(subItem.getIdentifier())) {
                            industry.setStatus(subItem.getStatus());
                        }
                    }
                }
                // Only the first entry with type 1 is applied; later type-1 entries are ignored.
                break;
            }
        }
    }

    /**
     * Without a cache the whole response is taken. Otherwise each market whose cn version is newer
     * is swapped as a block in cn, en and tc, and the other markets keep their cached data.
     */
    private void mergeIndustryResponse(IndusTryListResponse ret, int finalHsVersion, int finalUsVersion, int finalHkVersion) {
        if (industryResponse == null) {
            industryResponse = ret;
        } else {
            if (ret.getCn().getHs().getVersion() > finalHsVersion) {
                industryResponse.getCn().setHs(ret.getCn().getHs());
                industryResponse.getEn().setHs(ret.getEn().getHs());
                industryResponse.getTc().setHs(ret.getTc().getHs());
            }
            if (ret.getCn().getUs().getVersion() > finalUsVersion) {
                industryResponse.getCn().setUs(ret.getCn().getUs());
                industryResponse.getEn().setUs(ret.getEn().getUs());
                industryResponse.getTc().setUs(ret.getTc().getUs());
            }
            if (ret.getCn().getHk().getVersion() > finalHkVersion) {
                industryResponse.getCn().setHk(ret.getCn().getHk());
                industryResponse.getEn().setHk(ret.getEn().getHk());
                industryResponse.getTc().setHk(ret.getTc().getHk());
            }
        }
    }

    // Picks the insurance industry of the given market as the default selection
    private IndustryPushItem findDefaultIndustry(String market) {
        // For us the name must contain the broker string, and for hk or hs the insurance string.
        // The match is a substring test against localized resources, and any other market gives
        // null.
        if (tempList == null || tempList.isEmpty()) return null;
        if ("us".equals(market)) {
            for (Object element : tempList) {
                IndustryPushItem item = (IndustryPushItem) element;
                if (item.getName().contains(getResources().getString(R.string.industry_insurance_broker))) {
                    return item;
                }
            }
        } else if ("hk".equals(market) || "hs".equals(market)) {
            for (Object element : tempList) {
                IndustryPushItem item = (IndustryPushItem) element;
                if (item.getName().contains(getResources().getString(R.string.industry_insurance))) {
                    return item;
                }
            }
        }
        return null;
    }

    private void onPushSwitchChanged(CompoundButton compoundButton, boolean isOpen) {
        Object tag = switchView.getKeyTv().getTag();
        if (tag instanceof IndustryPushItem) {
            IndustryPushItem item = (IndustryPushItem) tag;
            // Leaves when the switch already matches the item's status, so setting the switch from
            // loaded data sends no update.
            if (item.getStatus() == (isOpen ? 1 : 0)) return;
            updatePushSetting(isOpen, item, 1);
        }
    }

    /**
     * Falls back to the first industry when no name matches; tempList is non-empty here because
     * the push request only runs after a non-empty list was built.
     */
    private void initDefaultSelection() {
        IndustryPushItem defaultItem = findDefaultIndustry(market);
        if (defaultItem == null) {
            defaultItem = (IndustryPushItem) tempList.get(0);
        }
        switchView.getKeyTv().setTag(defaultItem);
        switchView.setIndicatorText(defaultItem.getName());
        switchView.setOpen(defaultItem.getStatus() == 1);
    }

    /**
     * If tempList holds an item equal to the tag, per IndustryPushItem.equals, that new instance
     * becomes the tag so the switch shows the status just applied; otherwise the old tag stays.
     */
    private void syncSelectedIndustry() {
        IndustryPushItem tagItem = (IndustryPushItem) switchView.getKeyTv().getTag();
        if (tempList.contains(tagItem)) {
            int index = tempList.indexOf(tagItem);
            IndustryPushItem target = (IndustryPushItem) tempList.get(index);
            switchView.getKeyTv().setTag(target);
            switchView.setIndicatorText(target.getName());
            switchView.setOpen(target.getStatus() == 1);
        }
    }

    private void showPushTips(View mView) {
        String text = ResUtils.getTopString(R.string.monitor_industry_push_tips);
        Tip.showTipDialog(mActivity, text);
    }
}
