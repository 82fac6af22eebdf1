package com.myapp.kodi.common.util.sftp;

import java.util.HashMap;
import java.util.Map;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Opens one SFTP connection per user, host and port on first use, hands the same one out again,
 * and closes them all at the end of the program. The host key is not checked.
 */
public class SftpConnectionManager {

	private final Map<String, ChannelSftp> channels = new HashMap<>();

	/**
	 * A channel serves one request at a time: callers synchronize on it.
	 */
	public synchronized ChannelSftp getChannel(String user, String password, String host, int port) {
		return channels.computeIfAbsent(user + "@" + host + ":" + port, key -> {
			try {
				Session session = new JSch().getSession(user, host, port);
				session.setPassword(password);
				session.setConfig("StrictHostKeyChecking", "no");
				session.connect();
				ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
				channel.connect();
				return channel;
			} catch (JSchException e) {
				throw new IllegalStateException("cannot connect to " + key, e);
			}
		});
	}

	public synchronized void closeAllConnections() {
		for (ChannelSftp channel : channels.values()) {
			channel.disconnect();
			try {
				channel.getSession().disconnect();
			} catch (JSchException e) {
				// the channel never had a session: nothing more to close
			}
		}
		channels.clear();
	}
}
