/*
 * Runs a bound Android service: onBind returns the AccountBinder created in the constructor, and
 * each other lifecycle callback logs its name and then defers to the base Service behaviour. The
 * binder and the AccountDataManager both receive this service instance at construction.
 */
package com.galbemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galbemex.core.AccountDataManager;

public class AccountService extends Service {
	/**
	 * Created once per service instance and returned by every onBind call, so all bound clients
	 * share the same binder object.
	 */
	private final AccountBinder binder;
	private final AccountDataManager dataManager;
	private String account;
	protected final String accountId = "0000";

	public AccountService() {
		this.binder = new AccountBinder(this);
		this.dataManager = new AccountDataManager(this);
		this.account = "";
	}

	@Override
	public void onCreate() {
		Log.i("AccountService", "Enter onCreate()");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("AccountService", "Enter onDestroy()");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("AccountService", "Enter onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("AccountService", "Enter onBind()");
		return this.binder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("AccountService", "Enter onRebind()");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("AccountService", "Enter onUnbind()");
		return super.onUnbind(intent);
	}
}
