/*
 * Fetches the token off the UI thread. doInBackground calls the remote account interface and keeps
 * any exception in mException. onPostExecute then turns the outcome into exactly one listener
 * call.
 */
package com.obtatec.gsp.service.account.sdk.task;

import android.os.AsyncTask;

import com.obtatec.account.aidl.GSPAccountInterface;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;

/**
 * 在后台从账号服务取AmigoToken，execute的参数是appId，结果在UI线程交给listener。
 */
public class GetAmigoTokenTask extends AsyncTask<String, Void, String> {
    private final AmigoTokenListener mListener;
    private final GSPAccountInterface mGSPAccountInterface;
    private Exception mException;

    public GetAmigoTokenTask(AmigoTokenListener listener, GSPAccountInterface gspAccountInterface) {
        mListener = listener;
        mGSPAccountInterface = gspAccountInterface;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A missing appId argument also throws here and is reported through onError.
            return mGSPAccountInterface.getAmigoToken(params[0]);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null) {
            mListener.onComplete(token);
        } else if (mException != null) {
            mListener.onError(mException);
        } else {
            // Reached when the remote call returned null without throwing.
            mListener.onError(new Exception("获取token失败"));
        }
    }
}
