package com.zaltavia.statistics.core;

import android.content.Context;

/**
 * check user improvement state<br>
 * this class will provide enable/disable state of user improvement.
 */
public abstract class ImprovementStateChecker {

    protected Context context;

    public ImprovementStateChecker(Context context) {
        this.context = context;
    }

    /**
     * Any exception from the subclass query counts as disabled, so callers never see one.
     */
    public boolean isImprovementEnabled() {
        try {
            return queryImprovementState();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * get improvement state
     *
     * @return enabled if true , other is disabled
     */
    protected abstract boolean queryImprovementState();

}
