/*
 * Builds an ActivityEvent for an activity start, stamping it with the latest session's id and a
 * referrer page. createActivityEvent calls getReferrerPage, which compares the new name with the
 * last activity name kept in preferences. Shared record fields are then filled in by CommonUtils.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.record.ActivityEvent;
import com.zaltavia.statistics.exception.SessionNotFoundException;

/**
 * Activity Event create factory
 *
 */
public class ActivityEventFactory {

    public static ActivityEvent createActivityEvent(final Context context, final String name, final long startTime, boolean isNewSession) {
        final ActivityEvent activityEvent = new ActivityEvent();
        // Stays empty when no session record exists, so the event is still built and returned with
        // a blank session id.
        String sessionId = "";
        try {
            sessionId = SessionUtils.getLastSession(context).getSessionId();
        } catch (SessionNotFoundException e) {
            Logger.debug("ActivityUtil", Logger.methodPrefix("createNewActivityEvent") + "no session record");
        }
        activityEvent.setSessionId(sessionId);
        activityEvent.setTime(startTime);
        activityEvent.setStatus(0);
        activityEvent.setName(name);
        // Example: last stored name "A" and new name "B" gives referrer "A"; new name "A" again
        // gives "", as does any new session.
        activityEvent.setReferrerPage(getReferrerPage(context, isNewSession, name));
        activityEvent.setEndTime(0L);
        CommonUtils.fillRecordInfo(activityEvent, context);
        return activityEvent;
    }

    /**
     * Returns the previously recorded activity name, or an empty string in a new session or when
     * it equals the current activity name.
     */
    public static String getReferrerPage(Context context, boolean isNewSession, String name) {
        if (isNewSession) return "";

        // If nothing was stored and this yields null, equals below is false and null is returned
        // as the referrer.
        String previousName = PreferenceOperator.getInstance(context).getLastActivityName();
        if (name.equals(previousName)) {
            return "";
        }
        return previousName;
    }
}
