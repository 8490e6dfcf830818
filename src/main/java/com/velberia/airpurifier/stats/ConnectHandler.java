/*
 * Runs on the connector's worker thread and turns numbered messages into connector actions.
 * Message 0 carries a candidate device record, 1 marks a failed search, 10 carries the reply to
 * the wifi setup and 11 asks for the credentials to be sent again. The connector is held weakly,
 * and each case does nothing once it has been collected. deviceFound and retryCount belong to one
 * handler, and DeviceConnector.start creates a new handler, so both reset for every session.
 */
package com.velberia.airpurifier.stats;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.data.DeviceRecord;

import java.lang.ref.WeakReference;

class ConnectHandler extends Handler {

    /**
     * Set once the target device is seen, so a later message 1 no longer reports failure code 1.
     */
    private boolean deviceFound = false;
    private int retryCount = 0;
    final WeakReference ownerRef;

    public ConnectHandler( Looper looper, DeviceConnector ownerRef ) {
        super( looper );
        this.ownerRef = new WeakReference( ownerRef );
    }

    @Override
    public void handleMessage( Message msg ) {
        switch ( msg.what ) {
            case 0:
                // find some device
                DeviceRecord record = (DeviceRecord) msg.obj;
                Logger.info( "DeviceConnectHelper", "find one device: " + record.ssid );
                DeviceConnector helper = (DeviceConnector) ownerRef.get();
                // Only the record whose ssid equals the "did" value from message 10 counts; before
                // that reply deviceId is null and every record is skipped.
                if ( helper == null || !helper.isTargetDevice( record ) ) {
                    break;
                }
                // close tcp connection first
                deviceFound = true;
                // The TCP link to the device is closed before onDeviceFound, which stops the whole
                // session.
                helper.closeTcp();
                helper.onDeviceFound( record );
                break;

            case 1:
                helper = (DeviceConnector) ownerRef.get();
                if ( !deviceFound && helper != null ) {
                    helper.notifyFailed( 1 );
                }
                break;

            case 10:
                // set wifi return value
                helper = (DeviceConnector) ownerRef.get();
                if ( helper != null ) {
                    Bundle bundle = msg.getData();
                    // deviceId is stored even when the reply reports failure; on success
                    // restoreOldAp(true) removes the temporary network and rejoins the old one,
                    // and on failure code 5 is reported.
                    helper.deviceId = bundle.getString( "did" );
                    boolean success = bundle.getBoolean( "success" );
                    Logger.info( "DeviceConnectHelper", "set wifi info return: " + bundle );
                    if ( success ) {
                        helper.restoreOldAp( true );
                    }
                    else {
                        helper.notifyFailed( 5 );
                    }
                }
                break;

            case 11:
                // resend the credentials, at most three times
                if ( retryCount < 3 ) {
                    // Each resend runs one second later; retryCount never resets within this
                    // handler, so a session gets at most three resends.
                    postDelayed( new RetrySendTask( this ), 1000 );
                    retryCount += 1;
                }
                break;
        }
    }
}
