package com.fentalor.stock.utils;

import com.yx.basic.utils.log.YXLog;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reports which news items were shown, with the algorithm that picked them. Stands in for the
 * recommendation service's exposure feedback, which is not part of this build: each item is
 * recorded once and written to the log.
 */
public class NewsReporter {
    private final Set<String> reported = Collections.synchronizedSet(new LinkedHashSet<>());

    public void report(String newsId, String algorithm) {
        if (newsId != null && reported.add(newsId)) {
            YXLog.d("NewsReporter", newsId + " " + algorithm);
        }
    }
}
