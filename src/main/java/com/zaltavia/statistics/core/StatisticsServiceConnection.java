/*
 * Receives bind callbacks for CustomerServiceChecker and keeps its static service field up to
 * date. The field is set to the converted binder on connect and cleared on disconnect, both under
 * the checker's lock, so a query never reads it mid-update.
 */
package com.zaltavia.statistics.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.util.Logger;

class StatisticsServiceConnection implements ServiceConnection {

    final CustomerServiceChecker checker;

    StatisticsServiceConnection(CustomerServiceChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (checker.lock) {
            CustomerServiceChecker.service = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (checker.lock) {
            Logger.debug(CustomerServiceChecker.TAG, Logger.methodPrefix("onServiceConnected") + "customer service bind success!");
            // asInterface wraps the raw binder so the checker can call the service's methods
            // across processes.
            CustomerServiceChecker.service = IStatisticsInterface.Stub.asInterface(service);
        }
    }

}
