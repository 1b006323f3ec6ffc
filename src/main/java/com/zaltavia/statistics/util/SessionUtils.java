/*
 * Creates and stores session records, measures the time since the previous session and decides
 * whether a timestamp starts a new session. Session rows live in the "session" table of DataStore,
 * and the latest one is the row with the highest _id, read through CursorUtils.querySessionTable.
 * getLastSession throws SessionNotFoundException when the table is empty. The other methods turn
 * that exception into defaults: 0 for the interval, status 1, or a true absent check.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.database.Cursor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.record.Session;
import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.exception.SessionNotFoundException;

public class SessionUtils {
    private static final String LOG_TAG = SessionUtils.class.getSimpleName();

    /**
     * 16 bytes from SecureRandom are hashed with MD5, and the 16-byte digest is written as 32
     * lowercase hex characters.
     */
    public static synchronized String generateSessionId() {
        Random sessionGen = new SecureRandom();
        byte[] byteId = new byte[16];
        sessionGen.nextBytes(byteId);

        MessageDigest mgdDigest = getMd5Digest();
        byte[] md5 = mgdDigest.digest(byteId);

        StringBuffer sidBuffer = new StringBuffer();
        for (int i = 0; i < md5.length; i++) {
            // Each byte gives its high nibble first, then its low nibble, each 0 to 15. For
            // example, 0xA7 gives b = 10, written as 'a', and c = 7, written as '7', so the pair
            // is "a7".
            byte b = (byte)((md5[i] & 0xF0) >> 4);
            byte c = (byte)(md5[i] & 0x0F);

            if (b < 10) {
                sidBuffer.append((char)('0' + b));
            } else {
                sidBuffer.append((char)('a' + (b - 10)));
            }
            if (c < 10) {
                sidBuffer.append((char)('0' + c));
            } else {
                sidBuffer.append((char)('a' + (c - 10)));
            }
        }

        return sidBuffer.toString();
    }

    private static MessageDigest getMd5Digest(){
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static void saveSession(Context context, Session session) {
        // The row goes into the same "session" table that getLastSession reads, so the saved
        // session becomes the latest one by _id.
        DataStore.getInstance(context).insert("session", null, session.toContentValues());
    }

    public static Session createSession(Context context, long invokeTime, long lastTime) {
        String sessionId = SessionUtils.generateSessionId();
        Session session = new Session();
        session.setSessionId(sessionId);
        session.setState(0);
        session.setLastTime(lastTime);
        session.setTime(invokeTime);
        // The status is computed before this session is saved, so it reflects whether an earlier
        // stored session already had an id.
        session.setStatus(getSessionStatus(context));
        CommonUtils.fillRecordInfo(session, context);

        return session;
    }

    /**
     * Returns the milliseconds since the last quit, raised to at least the default interval, or 0
     * when no earlier time or session exists. For example, with lastQuitTime 9000 and invokeTime
     * 10000 the gap is 1000; if the default interval is larger, that default is returned instead.
     */
    public static long getInterval(Context context, long invokeTime, boolean checkEventSessionStartTime) {
        long minInterval = CommonUtils.getDefaultSessionInterval();
        long interval = minInterval;
        try {
            long lastQuitTime;
            // The flag picks the reference time: the stored event-session start time from
            // preferences, or lastTime of the latest session row.
            if (checkEventSessionStartTime){
                lastQuitTime = PreferenceOperator.getInstance(context).getEventSessionStartTime();
            }else{
                lastQuitTime = getLastSession(context).getLastTime();
            }

            // A non-positive time is treated as "never quit", giving 0 rather than the minimum
            // interval.
            if (lastQuitTime <= 0){
                Logger.debug(LOG_TAG, Logger.methodPrefix("util getInterval") + "last quit time is 0");
                return 0;
            }
            interval = CommonUtils.toNonNegative(invokeTime - lastQuitTime);
            if (interval < minInterval) {
                Logger.debug(LOG_TAG, Logger.methodPrefix("getInterval")+"interval < 0 lastQuitTime = " + lastQuitTime + " invokeTime = " + invokeTime);
                interval = minInterval;
            }
        } catch (SessionNotFoundException e) {
            return 0;
        } catch (Exception e){
            Logger.debug(LOG_TAG, Logger.methodPrefix("getInterval") + e.toString());
        }
        return interval;
    }


    // 0: 已有session id，1: 没有session id
    public static int getSessionStatus(Context context) {
        if (hasSessionId(context)) {
            return 0;
        }
        return 1;
    }

    public static boolean isSessionAbsent(Context context){
        boolean isAbsent = false;
        try {
            // Only checks whether any row exists; the cursor is closed straight away without being
            // read.
            Cursor cursor = CursorUtils.querySessionTable(context, "session");
            CursorUtils.closeCursor(cursor);
        }catch (SessionNotFoundException e){
            isAbsent = true;
        }
        return isAbsent;
    }

    public static Session getLastSession(Context context) throws  SessionNotFoundException {
        Session session = new Session();
        Cursor cursor = null;
        try {
            cursor = CursorUtils.querySessionTable(context, "session");
            // The cursor is closed in finally after fromCursor returns, so fromCursor must copy
            // every value out. If no row exists the exception propagates, and the placeholder
            // Session is never returned.
            session = Session.fromCursor(cursor);
        }finally {
            CursorUtils.closeCursor(cursor);
        }

        return session;
    }

    private static boolean hasSessionId(Context context) {
        try {
            Session session = getLastSession(context);
            // This is a null check only, so an empty-string id still counts as present.
            if (CommonUtils.isNotNull(session.getSessionId())){
                return true;
            }
        } catch (SessionNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Returns true when no last time is recorded, when the gap exceeds the configured session
     * interval, or when the gap is negative. For example, with an interval of 30000, lastTime
     * 100000 and timeStamp 140000, the gap is 40000, so a new session starts. If reading the
     * interval throws ConfigException, the session continues.
     */
    public static boolean isNewSession(Session latestSession, long timeStamp){
        long lastTime = latestSession.getLastTime();

        if (lastTime <= 0){
            return true;
        }
        long sessionInterval = timeStamp - lastTime;
        try {
            if (sessionInterval > StatisticsManager.getInstance().getSessionInterval() || sessionInterval < 0) {
                Logger.debug(LOG_TAG, Logger.methodPrefix("isNewSession") + " new session, sessionInterval " + sessionInterval);
                return true;
            }
        } catch (ConfigException e) {
            e.printStackTrace();
        }
        return false;
    }

}
