package cc.bridetec.kuqi.cjsge.analytics;

import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;

/**
 * Analytics events about a book: what happened, the source category (subTag), the book and the
 * source tab (tag).
 */
public class Analytics {
    public static void logEvent(String event, String subTag, int bookId, String tag) {
        AnalyticsLogger.logEventWithValue(event, subTag + "|" + bookId + "|" + tag);
    }
}
