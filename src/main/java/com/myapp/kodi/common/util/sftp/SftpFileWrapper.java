package com.myapp.kodi.common.util.sftp;

import com.myapp.kodi.common.util.IFileWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpException;

/**
 * A file or directory on an SFTP server, addressed by sftp://user:password@host[:port]/path. The
 * connection comes from the {@link SftpConnectionManager}. Equal URLs (a trailing slash aside) are
 * the same file.
 */
public class SftpFileWrapper implements IFileWrapper {

	private static final Pattern URL_PATTERN = Pattern.compile("(?i)sftp://(?:([^:@/]*)(?::([^@/]*))?@)?([^:@/]+)(?::(\\d+))?(/.*)?");

	private final SftpConnectionManager connections;
	private final String url;
	private final String user;
	private final String password;
	private final String host;
	private final int port;
	private final String path;

	/** null until known: from the directory listing, or asked of the server */
	private Boolean file;

	public SftpFileWrapper(SftpConnectionManager connections, String url) {
		Matcher m = URL_PATTERN.matcher(url);
		if (!m.matches()) throw new IllegalArgumentException("not an sftp URL: " + url);
		this.connections = connections;
		this.url = StringUtils.removeEnd(url, "/");
		this.user = m.group(1);
		this.password = m.group(2);
		this.host = m.group(3);
		this.port = m.group(4) == null ? 22 : Integer.parseInt(m.group(4));
		this.path = m.group(5) == null ? "/" : m.group(5);
	}

	private SftpFileWrapper(SftpFileWrapper dir, LsEntry entry) {
		this(dir.connections, dir.url + "/" + entry.getFilename());
		this.file = !entry.getAttrs().isDir();
	}

	private ChannelSftp channel() {
		return connections.getChannel(user, password, host, port);
	}

	@Override
	public String getURLAsString() {
		return url;
	}

	@Override
	public boolean isFile() {
		if (file == null) {
			ChannelSftp channel = channel();
			synchronized (channel) {
				try {
					file = !channel.stat(path).isDir();
				} catch (SftpException e) {
					throw new IllegalStateException(path + " on " + host, e);
				}
			}
		}
		return file;
	}

	@Override
	public Stream<IFileWrapper> streamChildrenRecursively() {
		return listFiles().stream()
				.flatMap(f -> f.isFile() ? Stream.of(f) : Stream.concat(Stream.of(f), f.streamChildrenRecursively()));
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getName() {
		return StringUtils.substringAfterLast(url, "/");
	}

	@Override
	public IFileWrapper getParentWrapped() {
		return new SftpFileWrapper(connections, StringUtils.substringBeforeLast(url, "/") + "/");
	}

	@Override
	public List<IFileWrapper> listFiles() {
		List<IFileWrapper> children = new ArrayList<>();
		ChannelSftp channel = channel();
		synchronized (channel) {
			try {
				for (Object o : channel.ls(path)) {
					LsEntry entry = (LsEntry) o;
					if (!entry.getFilename().equals(".") && !entry.getFilename().equals("..")) {
						children.add(new SftpFileWrapper(this, entry));
					}
				}
			} catch (SftpException e) {
				throw new IllegalStateException(path + " on " + host, e);
			}
		}
		return children;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SftpFileWrapper && url.equals(((SftpFileWrapper) obj).url);
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

	@Override
	public String toString() {
		return url;
	}
}
