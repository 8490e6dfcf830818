/*
 * Process-wide holder of the account uid and session id, seeded from AppPrefs when the class loads
 * and replaced in memory by updateAccount; each accessor is synchronized, so a read sees the
 * latest completed write.
 */
package com.velberia.airpurifier.model;

import com.cm.base.log.Logger;
import com.galbemex.device.AppPrefs;

public class CloudAccountModel {
	
	private static final CloudAccountModel instance = new CloudAccountModel(); 
	private String uid;
	private String sessionId;
	
	public static CloudAccountModel getInstance() {
		return instance;
	}
	
	private CloudAccountModel() {
		uid = AppPrefs.getInstance().getString("accountPassport", "");
		sessionId = AppPrefs.getInstance().getSessionId();
		// The session id is masked in this log line.
		Logger.log("CloudAccountModel","UID: "+uid+" SessionID: ***");
	}

	public synchronized void updateAccount(String uid, String sessionId) {
		this.uid = uid;
		this.sessionId = sessionId;
		Logger.log("CloudAccountModel","updateAccount UID: "+this.uid+" SessionID: ***");
	}

	public synchronized String getUid() {
		return uid;
	}

	public synchronized String getSessionId() {
		return sessionId;
	}

}
