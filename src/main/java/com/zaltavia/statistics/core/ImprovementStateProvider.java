/*
 * Picks one ImprovementStateChecker at construction: the reflective settings checker if its probe
 * query succeeds, else the content-provider checker, else the bound-service checker. Every later
 * query is delegated to that checker.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

/**
 * provider user improvement state
 */
public class ImprovementStateProvider {

	private ImprovementStateChecker checker;

	public ImprovementStateProvider(Context context) {
		AmigoSettingsChecker amigo = new AmigoSettingsChecker(context);
		if (amigo.isAvailable()) {
			checker = amigo;
		} else {
			ProviderImprovementChecker customerProvider = new ProviderImprovementChecker(
					context);
			if (customerProvider.isAvailable()) {
				checker = customerProvider;
			} else {
				checker = new CustomerServiceChecker(context);
			}
		}
	}

	public boolean isImprovementEnabled() {
		return checker.isImprovementEnabled();
	}

}
