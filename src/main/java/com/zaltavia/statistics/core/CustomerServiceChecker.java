/*
 * Gets the user-improvement state from a bound AIDL service. The constructor only starts an
 * asynchronous bind; StatisticsServiceConnection later stores or clears the static service field
 * under the same lock. A query made before the connection arrives returns false and asks for
 * another bind. A failing remote call unbinds and clears the field, so the next query binds again.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.util.Logger;

public class CustomerServiceChecker extends ImprovementStateChecker {

    protected static final String TAG = CustomerServiceChecker.class
            .getSimpleName();

    /**
     * Guards the static service field; StatisticsServiceConnection locks on this same object when
     * it sets or clears it.
     */
    Object lock = new Object();

    /**
     * Static, so every instance shares it; null means not yet connected, disconnected or unbound
     * after an error.
     */
    static IStatisticsInterface service = null;

    private ServiceConnection connection = new StatisticsServiceConnection(this);


    public CustomerServiceChecker(Context context) {
        super(context);
        bindImprovementService();
    }


    @Override
    protected boolean queryImprovementState() {
        try {
            synchronized (lock) {
                if (isServiceDisconnected()) {
                    bindImprovementService();
                    Logger.warn(TAG,
                            "getImprovementStateFromCustomerService() sIStatisticsInterface is null");
                    // bindService only requests a connection, so this query cannot wait for it and
                    // reports disabled for now.
                    return false;
                }
                return service.getUserImprovementState();
            }
        } catch (Exception e) {
            Logger.error(TAG,
                    "getImprovementStateFromCustomerService ", e);
            unbindImprovementService();
            return false;
        }
    }

    private boolean isServiceDisconnected() {
        if (service == null) {
            return true;
        } else {
            return false;
        }
    }


    private void bindImprovementService() {
        synchronized (lock) {
            try {
                Logger.debug(TAG, "Thread " + Thread.currentThread().getId()
                        + " bindIStatisticsService ");
                // The intent names the service only by the interface's class name, used as its
                // action.
                Intent intent = new Intent(
                        IStatisticsInterface.class.getName());
                context.bindService(intent, connection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Logger.debug(TAG, Logger.methodPrefix("bindIStatisticsService")
                        + e.toString());
            }
        }
    }

    private void unbindImprovementService() {
        synchronized (lock) {
            try {
                Logger.debug(TAG, "unbindIStatisticsService");
                // Cleared here so the next query finds the service disconnected and binds again.
                service = null;
                context.unbindService(connection);
            } catch (Exception e) {
                Logger.debug(TAG, Logger.methodPrefix("unbindIStatisticsService")
                        + e.toString());
            }
        }
    }

}
