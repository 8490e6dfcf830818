package com.galbemex.core;

import android.content.Context;

/**
 * The account data of one AccountService. It is made in the service's constructor, before the
 * service has a base context, so it only keeps the service here.
 */
public class AccountDataManager {
	private final Context context;

	public AccountDataManager(Context context) {
		this.context = context;
	}
}
