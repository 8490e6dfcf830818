/*
 * Keeps the latest decoded DeviceStatus for one device and exposes it through getters and setters,
 * plus static builders that turn user actions into command bytes. Getters return defaults and
 * setters do nothing until setStatus has supplied a status. Setters change that status object in
 * place, so any other holder of it sees the change. mode is derived only inside setStatus, and the
 * builders touch no instance state, so building a command does not change the local view.
 */
package com.galbemex.device;

import com.galbemex.data.DeviceStatus;
import com.galbemex.protocol.command.QueryInfoCommand;
import com.galbemex.protocol.command.QueryTimerCommand;
import com.galbemex.protocol.command.QueryVersionCommand;
import com.galbemex.protocol.command.ResetCommand;
import com.galbemex.protocol.command.SetAutoCommand;
import com.galbemex.protocol.command.SetChildLockCommand;
import com.galbemex.protocol.command.SetFlagCommand;
import com.galbemex.protocol.command.SetLevelCommand;
import com.galbemex.protocol.command.SetLockCommand;
import com.galbemex.protocol.command.SetModeCommand;
import com.galbemex.protocol.command.SetPowerCommand;
import com.galbemex.protocol.command.SetSwitchCommand;

public class PlcDevice {

	/**
	 * Mode code set by setStatus; the setters below never recompute it.
	 */
	private int mode;
	private String version = null;
    private DeviceStatus status;

	public PlcDevice(String version){
		this.version = version;
        mode = 0;
	}

    /**
     * devStatus must not be null, because its fields are read immediately. The checks run in
     * order, so auto beats silent, which beats strong wind: autoMode 1 with silentMode 1 still
     * gives 0.
     */
    public void setStatus(DeviceStatus devStatus){
        this.status = devStatus;
        // mode: 0 = auto, 1 = silent, 2 = strong wind, 3 = none of these
        if(status.autoMode == 1){
            mode = 0;
        }else if(status.silentMode == 1){
            mode = 1;
        }else if(status.strongWindMode == 1){
            mode = 2;
        }else{
            mode = 3;
        }
    }

    DeviceStatus getStatus(){
        return status;
    }

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

    /**
     * Each numeric getter returns 0 when there is no status. Byte fields widen with their sign, so
     * a temperature byte of -5 returns -5.
     */
    public int getFilterTime(){
        return status == null?0 : status.filterTime;
    }

    public int getFilterPercent(){
        return status == null?0: status.filterPercent;
    }

    public int getMotorTime(){
        return status == null?0 : status.motorTime;
    }

    public int getTemperature(){
        return status == null?0 : status.temperature;
    }

    public int getHumidity(){
        return status == null?0:status.humidity;
    }

    public int getPm25() {
        return status == null?0:status.pm25;
    }

    public int getPm10() {
        return status == null?0:status.pm10;
    }

    public int getTvocLevel() {
        return status == null?0:status.tvocLevel;
    }

    /**
     * Only the low 8 bits of the int are stored.
     */
    public void setOffline(int offline){
        if(status!=null){
            status.offline = (byte)offline;
        }
    }

    public void setSleepModeSwitch(boolean enable){
        if (status!=null){
            // The stored field means "switch off", so enable is inverted: true writes 0.
            status.sleepModeSwitchOff = (byte)(enable?0:1);
        }
    }
    
    public boolean isSleepModeSwitch(){
        return status !=null && status.sleepModeSwitchOff ==0;
    }

    /**
     * With no status this returns 0, the same code setStatus uses for auto.
     */
    public int getMode(){
        return status ==null?0:mode;
    }

    public void setChildrenGuard(boolean enable){
        if(status!=null){
            status.childrenGuard = (byte)(enable?1:0);
        }

    }

    public boolean isChildrenGuard() {
        return status!=null && status.childrenGuard !=0;
    }

    /**
     * The level is cut to a byte, so 300 is stored as 44.
     */
    public void setWindSpeed(int level){
        if(status!=null){
            status.windSpeed = (byte)level;
        }
    }

    public int getWindSpeed() {
        return status==null? 0:status.windSpeed;
    }

    public void setPower(int mode) {
        if(status!=null){
            status.power = (byte)mode;
        }
    }

    /**
     * Unlike the other flag checks, this reports true when no status is held.
     */
    public boolean isPower() {
        return status==null ? true :status.power!=0;
    }

    
    public boolean isLedLightSwitch() {
        return status!=null && status.ledLightSwitch == 1;
    }

    public void setLedLightSwitch(boolean enable) {
        if(status!=null){
            status.ledLightSwitch = (byte)(enable?1:0);
        }
    }

    public boolean isLedDisplaySwitch() {
        return status!=null && status.ledDisplaySwitch == 1;
    }

    public void setLedDisplaySwitch(boolean enable) {
        if(status!=null){
            status.ledDisplaySwitch = (byte)(enable?1:0);
        }
    }

    public boolean isSoundSwitch() {
        return status!=null && status.soundSwitch == 1;
    }

    public void setSoundSwitch(boolean enable) {
        if(status!=null){
            status.soundSwitch = (byte)(enable?1:0);
        }
    }


    /**
     * Read-only here: this class has no setter for detectionSwitch.
     */
    public boolean isDetectionSwitch() {
        return status!=null && status.detectionSwitch == 1;
    }


    @Override
	public String toString(){
		StringBuffer sb = new StringBuffer("PLCDevice:{\n");
		sb.append("version:").append(this.version);
        // The status block is appended only when present, so a device without one prints just its
        // version.
        if (status!=null){
            sb.append(",\n").append(status.toString());
        }
		sb.append("\n}");
		return sb.toString();
		
	}

    // returns null when power is neither 0 nor 1
    public static byte[] buildPowerCommand(int power){
    	SetLockCommand mcmd = null;
        if(power == 1){
            mcmd = new SetLockCommand(true);
        }else if(power == 0){
            mcmd = new SetLockCommand(false);
        }

        // Power 1 builds SetLockCommand(true) and power 0 builds SetLockCommand(false). The result
        // is whatever that command's onClose returns.
        return mcmd!=null ? mcmd.onClose() : null;
    }

    /**
     * Each builder below creates a new command object and returns its onClose bytes; boolean
     * arguments go straight into the command's constructor.
     */
    public static byte[] buildSleepModeCommand(boolean sleepMode) {
    	SetChildLockCommand mcmd = new SetChildLockCommand(sleepMode);
        return mcmd.onClose();
    }

    public static byte[] buildAutoModeCommand() {
    	SetFlagCommand mcmd = new SetFlagCommand();
        return mcmd.onClose();
    }

    /**
     * Silent mode maps to a QueryVersionCommand built with no arguments.
     */
    public static byte[] buildSilentModeCommand() {
    	QueryVersionCommand mcmd = new QueryVersionCommand();
        return mcmd.onClose();
    }
    
    /**
     * wind is passed to SetLevelCommand with no range check here.
     */
    public static byte[] buildWindSpeedCommand(int wind) {
    	SetLevelCommand msg = new SetLevelCommand(wind);
    	return msg.onClose();
    }

    
    
    
    
    /**
     * Strong wind mode maps to an argument-free QueryTimerCommand.
     */
    public static byte[] buildStrongWindModeCommand() {
    	QueryTimerCommand mcmd = new QueryTimerCommand();
        return mcmd.onClose();
    }

    public static byte[] buildChildrenGuardCommand(boolean childrenGuard) {
        SetSwitchCommand mcmd = new SetSwitchCommand(childrenGuard);
        return mcmd.onClose();
    }

    /**
     * Filter reset maps to an argument-free QueryInfoCommand.
     */
    public static byte[] buildResetFilterCommand() {
    	QueryInfoCommand mcmd = new QueryInfoCommand();
        return mcmd.onClose();
    }

    public static byte[] buildLedLightCommand(boolean ledLight) {
    	SetPowerCommand mcmd = new SetPowerCommand(ledLight);
        return mcmd.onClose();
    }

    public static byte[] buildLedDisplayCommand(boolean ledDisplay) {
    	SetModeCommand mcmd = new SetModeCommand(ledDisplay);
        return mcmd.onClose();
    }

    /**
     * Manual mode maps to an argument-free ResetCommand.
     */
    public static byte[] buildManualModeCommand() {
    	ResetCommand mcmd = new ResetCommand();
        return mcmd.onClose();
    }

    /**
     * The sound flag is passed to SetAutoCommand.
     */
    public static byte[] buildSoundCommand(boolean sound) {
    	SetAutoCommand mcmd = new SetAutoCommand(sound);
        return mcmd.onClose();
    }


}
