/*
 * Decodes a fixed 20-byte little-endian status frame into public fields, splitting two flag bytes
 * into one field per bit with toBits. The constructor parses everything in a single pass. A frame
 * that is too short stops the read partway and is logged, and the fields not yet read stay zero.
 * toString renders every field for logging.
 */
package com.galbemex.data;

import com.cm.base.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeviceStatus {
	
	public byte windSpeed;
	public byte autoMode;
	public byte silentMode;
	public byte strongWindMode;
	public byte sleepModeSwitchOff;
	public byte childrenGuard;
	public byte sleepMode;
	public byte power;
	public byte offline;
	public short pm25;
	
	public byte temperature;
	public byte humidity;
	public byte tvocLevel;
	public byte tvocRatio;
	public short pm1;
	public short pm10;
	public short light;
	public short motorTime;
	public int filterTime;
	public byte filterPercent;
	public byte ledLightSwitch;
	public byte ledDisplaySwitch;
	public byte soundSwitch;
	public byte manualMode;
	public byte hepaSwitch;
	public byte detectionSwitch;


	/**
	 * Numeric fields are cast to int so byte and short values print as plain numbers. The bit
	 * fields print as 0 or 1.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("PLCDevStatus:\n")
		.append("{\n")
		.append("WindSpeed:").append(windSpeed).append(",\n")
		.append("AutoMode:").append(autoMode).append(",\n")
		.append("SilentMode:").append(silentMode).append(",\n")
		.append("StrongWindMode:").append(strongWindMode).append(",\n")
		.append("SleepModeSwitchOff:").append(sleepModeSwitchOff).append(",\n")
        .append("ChildrenGuard:").append(childrenGuard).append("\n")
		.append("SleepMode:").append(sleepMode).append(",\n")
        .append("Power:").append(power).append(",\n")
		.append("Offline:").append(offline).append(",\n")
		.append("PM25:").append((int)pm25).append(",\n")
        .append("Temperature:").append((int)temperature).append(",\n")
        .append("Humidity:").append((int)humidity).append(",\n")
        .append("TVOCLevel:").append((int)tvocLevel).append(",\n")
        .append("TVOCRatio:").append((int)tvocRatio).append(",\n")
        .append("PM1:").append((int)pm1).append(",\n")
        .append("PM10:").append((int)pm10).append(",\n")
        .append("Light:").append((int)light).append(",\n")
        .append("MotorTime:").append((int)motorTime).append(",\n")
        .append("FilterTime:").append(filterTime).append(",\n")
        .append("FilterPercent:").append((int)filterPercent).append(",\n")
        .append("LedLightSwitch:").append(ledLightSwitch).append(",\n")
        .append("LedDisplaySwitch:").append(ledDisplaySwitch).append(",\n")
        .append("SoundSwitch:").append(soundSwitch).append(",\n")
        .append("ManualMode:").append(manualMode).append(",\n")
        .append("HepaSwitch:").append(hepaSwitch).append(",\n")
        .append("DetectionSwitch:").append(detectionSwitch).append("}\n");
		return sb.toString();
	}

	/**
	 * Reads the frame in order: byte 0 wind speed, byte 1 flags, bytes 2-3 pm25, bytes 4-7
	 * single-byte readings, bytes 8-17 five shorts, byte 18 filter percent, byte 19 more flags.
	 */
	public DeviceStatus(byte[] dataportion){
	    try {
            ByteBuffer buffer = ByteBuffer.wrap(dataportion);
            // Little-endian, so the bytes 0x2C 0x01 at offset 2 give pm25 = 300.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            windSpeed = buffer.get();

            // Bit 0, the lowest, is autoMode and bit 7 is offline. For example, a flag byte of
            // 0x41 sets autoMode and power to 1 and the rest to 0.
            byte[] bits = toBits(buffer.get());
            autoMode = bits[0];
            silentMode = bits[1];
            strongWindMode = bits[2];
            sleepModeSwitchOff = bits[3];
            childrenGuard = bits[4];
            sleepMode = bits[5];
            power = bits[6];
            offline = bits[7];

            pm25 = buffer.getShort();
            temperature = buffer.get();
            humidity = buffer.get();
            tvocLevel = buffer.get();
            tvocRatio = buffer.get();
            pm1 = buffer.getShort();
            pm10 = buffer.getShort();
            light = buffer.getShort();
            motorTime = buffer.getShort();
            // getShort sign-extends, so a raw 0xFFFF arrives as -1 and the check below turns it
            // into 65535.
            filterTime = buffer.getShort();
            // filter time is an unsigned 16-bit value
            if(filterTime < 0){
                filterTime += 65536;
            }
            filterPercent = buffer.get();

            // Only the low six bits of byte 19 are kept; bits 6 and 7 are ignored.
            bits = toBits(buffer.get());
            ledLightSwitch = bits[0];
            ledDisplaySwitch = bits[1];
            soundSwitch = bits[2];
            manualMode = bits[3];
            hepaSwitch = bits[4];
            detectionSwitch = bits[5];
        }catch (Exception e){
	        Logger.error("PLCDevStatus","PLCDevStatus construct Exception",e);
        }
	}

    // splits a byte into its 8 bits, least significant first
    private static byte[] toBits(byte b){
        byte[] array = new byte[8];
        for(int i = 0;i < 8;i++) {
            // Masking with 1 before each shift means the sign extension of >>= never matters. For
            // 0x80 the first seven bits come out 0 and the last comes out 1.
            array[i] = (byte)(b & 1);
            b >>= 1;
        }
        return array;
    }

}
