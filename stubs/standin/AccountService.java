/*
 * Answers the SDK's account interface calls from one in-memory account, signed in for at most one
 * app id. Each answer is a JSON string with a status, or a map or token. Calls for any other app
 * id get the not-signed-in or no-event status, an empty map, or a null token.
 */
package standin;

import com.obtatec.account.aidl.GSPAccountInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account service of the plugin app com.obtatec.gsp (sign-in is not rebuilt here):
 * it answers the SDK from its own small state, one signed-in account for one app or none. Tests
 * register it with {@link PluginApp#addService} under the action GSPAccountInterface's name.
 */
public class AccountService extends GSPAccountInterface.Stub {
    /** Status of a gold coin answer that holds a balance, and of a present event answer with news. */
    private static final String GOLD_COIN_OK = "200060000";
    private static final String PRESENT_EVENT_NEW = "200000000";
    /** Answered when no account of the asking app is signed in, or it has no newer present event. */
    private static final String NOT_SIGNED_IN = "200060001";
    private static final String NO_PRESENT_EVENT = "200000001";

    private String mAppId;
    private String mPlayerId;
    private String mPhoneNumber;
    private String mToken;
    private String mGoldCoin = "0";
    private String mPresentEventTimestamp = "";

    /** The user signs in for {@code appId} on the plugin's login screen. */
    public synchronized void signIn(String appId, String playerId, String phoneNumber, String token) {
        mAppId = appId;
        mPlayerId = playerId;
        mPhoneNumber = phoneNumber;
        mToken = token;
    }

    public synchronized void signOut() {
        mAppId = null;
    }

    public synchronized void setGoldCoin(String goldCoin) {
        mGoldCoin = goldCoin;
    }

    /** A present (gift) event for the account, stamped {@code timestamp} (digits, growing). */
    public synchronized void addPresentEvent(String timestamp) {
        mPresentEventTimestamp = timestamp;
    }

    private boolean signedIn(String appId) {
        return mAppId != null && mAppId.equals(appId);
    }

    @Override
    public synchronized boolean isAccountLogin(String appId) {
        return signedIn(appId);
    }

    @Override
    public synchronized Map getBIInfo(String appId) {
        Map<String, String> info = new HashMap<String, String>();
        if (signedIn(appId)) {
            info.put("playerId", mPlayerId);
            info.put("tn", mPhoneNumber);
        }
        return info;
    }

    @Override
    public synchronized String getGoldCoin(String appId) {
        try {
            JSONObject answer = new JSONObject();
            if (!signedIn(appId)) {
                return answer.put("status", NOT_SIGNED_IN).toString();
            }
            return answer.put("status", GOLD_COIN_OK).put("gold_coin", mGoldCoin).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String getPresentEvent(String appId, String timestamp) {
        try {
            JSONObject answer = new JSONObject();
            if (!signedIn(appId) || mPresentEventTimestamp.isEmpty()
                    || (!timestamp.isEmpty() && Long.parseLong(timestamp) >= Long.parseLong(mPresentEventTimestamp))) {
                return answer.put("status", NO_PRESENT_EVENT).toString();
            }
            return answer.put("status", PRESENT_EVENT_NEW).put("timestamp", mPresentEventTimestamp).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String getAmigoToken(String appId) {
        return signedIn(appId) ? mToken : null;
    }
}
