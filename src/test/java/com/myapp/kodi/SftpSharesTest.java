package com.myapp.kodi;

import static com.myapp.kodi.TestSupport.SMB;
import static com.myapp.kodi.TestSupport.resetDatabase;
import static com.myapp.kodi.TestSupport.row;
import static com.myapp.kodi.TestSupport.runApp;
import static com.myapp.kodi.TestSupport.shareFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.kodi.TestSupport.Run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.ChannelListener;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * -movies over an SFTP share beside an SMB share, against an SFTP server on loopback.
 */
class SftpSharesTest {

	@Test
	void moviesOverSftpReportsUnknownFileAndClosesTheConnection(@TempDir Path root) throws Exception {
		Files.createDirectories(root.resolve("movies/sub"));
		for (String f : new String[] { "movies/Known.mkv", "movies/Unknown.mkv", "movies/sub/Deep.mkv" }) {
			Files.writeString(root.resolve(f), f);
		}
		AtomicInteger opened = new AtomicInteger();
		AtomicInteger closedByClient = new AtomicInteger();
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "kodi".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.addSessionListener(new SessionListener() {
			@Override
			public void sessionCreated(Session session) {
				opened.incrementAndGet();
			}

		});
		server.addChannelListener(new ChannelListener() {
			@Override
			public void channelStateChanged(Channel channel, String hint) {
				// a channel that the client closes, not one that dies with the connection
				if ("SSH_MSG_CHANNEL_CLOSE".equals(hint)) closedByClient.incrementAndGet();
			}
		});
		server.start();
		try {
			String sftp = "sftp://kodi:secret@127.0.0.1:" + server.getPort() + "/movies/";
			shareFiles("movies/Fargo/Fargo.mkv");
			resetDatabase(
					row("path", 1, SMB + "movies/", "movies", null),
					row("path", 2, sftp, "movies", null),
					row("path", 3, SMB + "movies/Fargo/", null, 1),
					row("path", 4, sftp + "sub/", null, 2),
					row("files", 1, 3, "Fargo.mkv"),
					row("files", 2, 2, "Known.mkv"),
					row("files", 3, 4, "Deep.mkv"),
					row("movie", 1, 1, "Fargo", null, null, null, null, null),
					row("movie", 2, 2, "Known", null, null, null, null, null),
					row("movie", 3, 3, "Deep", null, null, null, null, null));

			Run run = runApp("-movies");
			String out = run.output();
			assertEquals(0, run.exitCode(), out);
			assertTrue(out.contains("MOVIES: Files registered in database: 3, files found in filesystem: 4"), out);
			assertEquals(List.of("WARN  File is not in database: " + sftp + "Unknown.mkv"),
					out.lines().filter(l -> l.contains(".mkv")).collect(Collectors.toList()));
			assertEquals(1, opened.get());
			for (int i = 0; i < 50 && closedByClient.get() == 0; i++) Thread.sleep(100);
			assertEquals(1, closedByClient.get(), "the program closed its connection");
		} finally {
			server.stop(true);
		}
	}
}
