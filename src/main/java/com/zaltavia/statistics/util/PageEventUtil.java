/*
 * Creates, stores and reads page records. createPageEvent builds a PageRecord tied to the latest
 * session. insertPage converts a record to a report packet and writes its values into the
 * "app_event" table. getLastPageEvent rebuilds a record from JSON kept in preferences, and
 * getCurrentPageId asks the statistics manager for the current page.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.record.EventSource;
import com.zaltavia.statistics.core.record.PageRecord;
import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.database.DataStore;

/**
 * Page Event operation class, includes create, insert and get Page Event
 *
 */
public class PageEventUtil {
	private static final String TAG = PageEventUtil.class.getSimpleName();

	public static void insertPage(Context context, PageRecord event) {

		// A null record is only logged, and nothing is written.
		if (event == null) {
			Logger.error(TAG, Logger.methodPrefix("insertPageToDB") + "pageEvent is null");
			return;
		}
		EventSource item = event.toReportPacket(context);
		// The stored row comes from the packet's content values, not directly from the record.
		DataStore.getInstance(context).insert("app_event", null, item.toContentValues());
	}


	public static PageRecord getLastPageEvent(Context context) {

		return PageRecord.fromJson(PreferenceOperator.getInstance(context).getCurrentPageInfo());
	}

	public static String getCurrentPageId(Context context) {

		// Any exception from the manager is printed and null is returned, so callers must handle
		// null.
		try {
			return StatisticsManager.getInstance().getCurrentPage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static PageRecord createPageEvent(final Context context, final String pageName, final long timestamp,
                                             final String activityName) {
		PageRecord pageEvent = new PageRecord();
		pageEvent.setName(pageName);
		pageEvent.setActivity(activityName);

		try {
			// Without a session the id is left unset and the error only logged; the record is
			// still returned.
			pageEvent.setSessionId(SessionUtils.getLastSession(context).getSessionId());
		} catch (SessionNotFoundException e) {
			Logger.error(TAG, Logger.methodPrefix("createPageEvent") + "session is null");
		}

		pageEvent.setStartTime(timestamp);
		return pageEvent;
	}
}
