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

    public static ActivityEvent createActivityEvent(final Context context, final String name, final long startTime, boolean isAvoidSingleTask) {
        final ActivityEvent connect = new ActivityEvent();
        String sessionId = "";
        try {
            sessionId = SessionUtils.getLastSession(context).getSessionId();
        } catch (SessionNotFoundException e) {
            Logger.debug("ActivityUtil", Logger.methodPrefix("createNewActivityEvent") + "no session record");
        }
        connect.setSessionId(sessionId);
        connect.setTime(startTime);
        connect.setStatus(0);
        connect.setName(name);
        connect.setReferrerPage(getReferrerPage(context, isAvoidSingleTask, name));
        connect.setEndTime(0L);
        CommonUtils.fillRecordInfo(connect, context);
        return connect;
    }

    /**
     * Returns the previously recorded activity name, or an empty string when it is skipped
     * or equals the current activity name.
     */
    public static String getReferrerPage(Context context, boolean isAvoidSingleTask, String name) {
        if (isAvoidSingleTask) return "";

        String previousName = PreferenceOperator.getInstance(context).getLastActivityName();
        if (name.equals(previousName)) {
            return "";
        }
        return previousName;
    }
}
