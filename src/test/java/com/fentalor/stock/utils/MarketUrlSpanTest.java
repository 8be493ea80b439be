/*
 * Checks what MarketUrlSpan does when clicked. A link carrying market=hk starts
 * CommonWebViewActivity, while one carrying market=sg starts nothing. Each test sets up a plain
 * Activity and reads the next started intent from its shadow.
 */
package com.fentalor.stock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.module.web.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketUrlSpanTest {

    @Test
    public void aTappedLinkOpensInTheApp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The TextView takes the activity as its context, and the test expects the span's activity
        // start to be recorded on that activity's shadow.
        new MarketUrlSpan("https://news.example.com/a?market=hk").onClick(new TextView(activity));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void sgMarketLinksAreNotOpened() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new MarketUrlSpan("https://news.example.com/a?market=sg").onClick(new TextView(activity));
        // getNextStartedActivity returns null when nothing was started, which is the expected
        // result for market=sg.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
