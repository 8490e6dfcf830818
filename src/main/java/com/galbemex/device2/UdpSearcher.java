/*
 * Searches the LAN for devices on a worker thread: run opens a datagram socket, broadcasts a
 * device-info query to port 8090, then collects replies until timeoutMillis passes or the thread
 * is interrupted. Each reply with command id 20 and a non-empty payload becomes a DeviceRecord for
 * the listener. For timeouts over 2 s a BroadcastSender thread resends the query every 2 s on the
 * same socket; run's finally closes the socket, interrupts that sender and calls onSearchFinished
 * even when a step throws.
 */
package com.galbemex.device2;

import android.os.SystemClock;

import com.cm.base.log.Logger;
import com.galbemex.data.DeviceRecord;
import com.galbemex.data.DeviceStatus;
import com.galbemex.data.WifiCmdPacket;
import com.galbemex.protocol.command.DeviceInfoCommand;
import com.galbemex.config.NetConfig;
import com.xxx.framework.network.SubnetCalculator;
import com.xxx.framework.util.CryptoUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpSearcher implements Runnable {
	
	private String searchAddress = null;
	private DatagramSocket socket = null;
	private DatagramPacket responsePacket = null;
	private SearchListener listener = null;
	private long timeoutMillis = 2000;
	
	private Thread senderThread = null;
	
	public UdpSearcher(SearchListener listener, long timeoutMillis) {
		searchAddress = NetConfig.lanAddress(SubnetCalculator.getInstance().getBroadcast());
		this.listener = listener;
		this.timeoutMillis = timeoutMillis;
		byte[] receiveData = new byte[256];
		responsePacket = new DatagramPacket(receiveData, receiveData.length);
	}
	
	public UdpSearcher(SearchListener listener) {
		this(listener, 2000);
		Logger.debug("UDPBroadcast", "**** new UDPBroadcastRunnable(0x" + Integer.toHexString(hashCode()) + ") ****");
	}
	
	@Override
	public void run() {
		try {
			// The socket must be open before either send, and receiving starts only after the
			// query is out or its repeater has started.
			openSocket();
			sendSearchPacket();
			receiveLoop();
		} catch (Exception e) {
			Logger.debug("UDPBroadcast", "search(use udp socket) exception", e);
		} finally {
			Logger.info("UDPBroadcast", "finish upd search (0x%s)", Integer.toHexString(hashCode()));
			if (socket != null) {
				socket.close();
			}
			if (senderThread != null) {
				senderThread.interrupt();
				senderThread = null;
			}
			if (listener != null)
				listener.onSearchFinished();
		}
	}
	
	private void openSocket() throws IOException {
		Logger.info("UDPBroadcast", " init upd search socket ");
		// Created unbound so SO_REUSEADDR is set before binding, which the option needs; the probe
		// send below binds it implicitly.
		socket = new DatagramSocket(null);
		// The 2 s receive timeout stops receiveLoop blocking indefinitely, so it can recheck its
		// deadline and the interrupt flag.
		socket.setSoTimeout(2000);
		socket.setReuseAddress(true);

		// send a probe broadcast, retrying up to 3 times with a 1s pause
		int retry = 0;
		while (retry <= 3) {
			try {
				String src = NetConfig.lanAddress("255.255.255.255");
				InetAddress destIPAddr = InetAddress.getByName(src);
				byte[] bytesStreamSend = "a".getBytes();
				DatagramPacket sendqueryPacket = new DatagramPacket(bytesStreamSend, bytesStreamSend.length, destIPAddr, 8090);
				socket.send(sendqueryPacket);
			return;
			} catch (IOException e) {
				// Trace: attempts run at retry 0, 1, 2 and 3; the fourth failure makes retry 4 and
				// rethrows, so at most four sends and three 1 s pauses.
				retry++;
				if (retry > 3) {
					Logger.warn("UDPBroadcast", "greater than MAX_RETRY_COUNT(3), finish wait or retry");
					throw e;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					// An interrupt during a pause surfaces as an IOException, which run logs
					// before its cleanup.
					throw new IOException("create udp socket failed");
				}
			}
		}
	}

	private void receiveLoop() {
		Logger.info("UDPBroadcast", "begin receive data");
		long start = SystemClock.uptimeMillis();
		// Because receive may block up to 2 s, the loop can overrun its deadline: with
		// timeoutMillis 2000 and a reply at 1900 ms, the next receive may wait until about 3900
		// ms.
		while (!Thread.currentThread().isInterrupted() 
				&& elapsedSince(start) < timeoutMillis) {
			try {
				socket.receive(responsePacket);
				handleResponse();
			} catch (SocketTimeoutException e) {
				Logger.warn("UDPBroadcast", "receive timeout");
			} catch (Exception e) {
				// An error on one reply is only logged, and the loop keeps listening.
				Logger.debug("UDPBroadcast", "onReceive Exception", e);
			}
		}
	}
	
	private void sendSearchPacket() throws IOException {
		String src = (searchAddress != null) ? searchAddress : "255.255.255.255";
		InetAddress destIPAddr = InetAddress.getByName(src);
		DeviceInfoCommand cmd = new DeviceInfoCommand();
		DatagramPacket sendqueryPacket = new DatagramPacket(cmd.toBytes(), cmd.toBytes().length, destIPAddr, 8090);
		// for longer searches, repeat the packet every 2s on a separate thread
		if (timeoutMillis > 2000) {
			// Integer ceiling of timeoutMillis/2000: 5000 gives 6999/2000 = 3 sends, at about 0, 2
			// and 4 s.
			int repeat = (int) (timeoutMillis + 2000 - 1) / 2000;
			BroadcastSender sender = new BroadcastSender(socket, sendqueryPacket, repeat);
			senderThread = new Thread(sender);
			senderThread.start();
		} else {
			socket.send(sendqueryPacket);
			Logger.debug("UDPBroadcast", "send udp search packet (0x%s)", Integer.toHexString(hashCode()));
		}
	}

	private long elapsedSince(long start) {
		return SystemClock.uptimeMillis() - start;
	}
	
	private void handleResponse() {
		byte[] response = responsePacket.getData();
		if (WifiCmdPacket.parseCommandId(response) == 20) {
			WifiCmdPacket packet = new WifiCmdPacket((short) 20, response);
			if (packet.dataLength == 0) {
				return;
			}
			DeviceInfoCommand cmd = new DeviceInfoCommand(packet);
			if (listener != null) {
				// Only parsed fields come from the reply and the rest are fixed defaults; the last
				// flag is true when getStatus() returns 1.
				DeviceRecord device = new DeviceRecord(
						cmd.getSerialNumber(), 
						cmd.getModelName(), 
						cmd.getBuildDate(),
						formatDeviceName(cmd.getModelName()), 
						cmd.getMacAddress(), 
						null, 
						(cmd.getReserved() == null) ? null : new DeviceStatus(cmd.getReserved()), 
						null, 
						0L, 
						0L, 
						0L, 
						0, 
						false, 
						cmd.getStatus() == 1);
				listener.onDeviceFound(device);
			}
			Logger.info("UDPBroadcast", "============find device in(0x%s)==============", 
					Integer.toHexString(hashCode()));
			Logger.info("UDPBroadcast", "ip:" + cmd.getSerialNumber());
			Logger.info("UDPBroadcast", "mac:" + cmd.getModelName());
			Logger.info("UDPBroadcast", "version:" + cmd.getBuildDate());
			Logger.info("UDPBroadcast", "status: " + CryptoUtil.toHexString(cmd.getReserved()));
			Logger.info("UDPBroadcast", "passwordFlag:" + (int)cmd.getStatus());
		}
	}
	
	/**
	 * Strips colons; input of 17 or more characters keeps the last four stripped characters after
	 * a fixed prefix, so 12:34:56:78:9A:BC gives 示例设备_9ABC. Null gives Unknown and shorter input
	 * the bare stripped text.
	 */
	private String formatDeviceName(String macAddress) {
		String name = "Unknown";
		if (macAddress != null) {
			name = macAddress.replace(":", "");
			if (macAddress.length() >= 17) {
				name = "示例设备_" + name.substring(name.length() - 4, name.length());
			}
		}
		return name;
	}

}
