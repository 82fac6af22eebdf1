package com.myapp.kodi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The test database (the stub schema on the local MariaDB), the folder that Samba serves as the
 * shares "movies" and "tvshows" (started by scripts/test.sh), and runs of the program.
 */
final class TestSupport {

	static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/MyVideos99_test";
	static final Path SMB_DIR = Paths.get("/tmp/kodi-helper-smb");
	static final String SMB = "smb://127.0.0.1/";

	private TestSupport() {
	}

	// the settings of every run, also for a context built in the test's own JVM
	static {
		System.setProperty("db.url", DB_URL);
		System.setProperty("db.user", "root");
		System.setProperty("db.password", "");
		System.setProperty("smb.prefix", SMB);
		System.setProperty("smb.localDir", SMB_DIR.toString());
	}

	static Object[] row(String table, Object... values) {
		List<Object> row = new ArrayList<>();
		row.add(table);
		Collections.addAll(row, values);
		return row.toArray();
	}

	/**
	 * Recreates the test database from stubs/MyVideos99.sql and inserts the rows, each a table name
	 * followed by the values of its columns.
	 */
	static void resetDatabase(Object[]... rows) throws IOException, SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS MyVideos99_test");
			s.execute("CREATE DATABASE MyVideos99_test");
			s.execute("USE MyVideos99_test");
			for (String sql : Files.readString(Paths.get("stubs/MyVideos99.sql")).split(";")) {
				if (!sql.isBlank()) s.execute(sql);
			}
			for (Object[] row : rows) {
				String marks = String.join(",", Collections.nCopies(row.length - 1, "?"));
				try (PreparedStatement p = c.prepareStatement("INSERT INTO " + row[0] + " VALUES (" + marks + ")")) {
					for (int i = 1; i < row.length; i++) p.setObject(i, row[i]);
					p.executeUpdate();
				}
			}
		}
	}

	/** the number of rows that the query (with its parameters) finds in the test database */
	static int count(String query, Object... params) throws SQLException {
		try (Connection c = DriverManager.getConnection(DB_URL, "root", "");
				PreparedStatement p = c.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) p.setObject(i + 1, params[i]);
			try (ResultSet r = p.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}

	/** Empties the shared folders, then creates the given files (paths below the Samba folder). */
	static void shareFiles(String... files) throws IOException {
		for (String share : new String[] { "movies", "tvshows" }) {
			Path dir = SMB_DIR.resolve(share);
			if (Files.exists(dir)) {
				try (Stream<Path> all = Files.walk(dir)) {
					all.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).map(Path::toFile).forEach(File::delete);
				}
			}
			Files.createDirectories(dir);
		}
		for (String file : files) {
			Path p = SMB_DIR.resolve(file);
			Files.createDirectories(p.getParent());
			Files.writeString(p, file);
		}
	}

	record Run(int exitCode, String output) {
	}

	/**
	 * Runs the program as a user does, in a JVM of its own, with stubs/ on the PATH; standard output
	 * and error together.
	 */
	static Run runApp(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		for (String name : new String[] { "db.url", "db.user", "db.password", "smb.prefix", "smb.localDir" }) {
			command.add("-D" + name + "=" + System.getProperty(name));
		}
		command.add(App.class.getName());
		Collections.addAll(command, args);
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		pb.environment().put("PATH", Paths.get("stubs").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process process = pb.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(process.waitFor(), output);
	}
}
