package com.galbemex.service;

import android.os.Binder;

/**
 * What AccountService hands every client from onBind: a local binder that carries the service it
 * belongs to.
 */
class AccountBinder extends Binder {
	final AccountService service;

	AccountBinder(AccountService service) {
		this.service = service;
	}
}
