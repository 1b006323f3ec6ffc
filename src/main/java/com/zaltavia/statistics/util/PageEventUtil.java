package com.zaltavia.statistics.util;

import android.content.Context;
import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.record.EventSource;
import com.zaltavia.statistics.core.record.PageRecord;
import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.storage.DataStore;

/**
 * Page Event operation class, includes create, insert and get Page Event
 *
 */
public class PageEventUtil {
	private static final String TAG = PageEventUtil.class.getSimpleName();

	public static void insertPage(Context context, PageRecord event) {

		if (event == null) {
			Logger.logError(TAG, Logger.formatMethodName("insertPageToDB") + "pageEvent is null");
			return;
		}
		EventSource item = event.toEventSource(context);
		DataStore.getInstance(context).insert("app_event", null, item.getContentValues());
	}


	public static PageRecord getLastPageEvent(Context context) {

		return PageRecord.parse(PreferenceOperator.getInstance(context).getCurrentPageInfo());
	}

	public static String getCurrentPageId(Context context) {

		try {
			return StatisticsManager.getInstance().getCurrentPage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static PageRecord createPageEvent(final Context context, final String current_page, final long timestamp,
                                             final String ref_page) {
		PageRecord pageEvent = new PageRecord();
		pageEvent.setCurrentPage(current_page);
		pageEvent.setReferrerPage(ref_page);

		try {
			pageEvent.setSessionId(SessionUtils.getLastSession(context).getSessionId());
		} catch (SessionNotFoundException e) {
			Logger.logError(TAG, Logger.formatMethodName("createPageEvent") + "session is null");
		}

		pageEvent.setTimestamp(timestamp);
		return pageEvent;
	}
}
