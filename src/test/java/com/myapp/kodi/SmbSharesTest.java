package com.myapp.kodi;

import static com.myapp.kodi.TestSupport.SMB;
import static com.myapp.kodi.TestSupport.resetDatabase;
import static com.myapp.kodi.TestSupport.row;
import static com.myapp.kodi.TestSupport.runApp;
import static com.myapp.kodi.TestSupport.shareFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.kodi.TestSupport.Run;
import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.Video;
import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.common.util.smb.SmbFileWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jcifs.smb.NtlmPasswordAuthentication;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * -movies and -shows against the Samba shares, and the rules they rest on.
 */
class SmbSharesTest {

	private static final String MOVIES = SMB + "movies/";
	private static final String SHOWS = SMB + "tvshows/";

	@BeforeAll
	static void fillDatabaseAndShares() throws Exception {
		shareFiles("movies/ENGLISH/Fargo/Fargo (1996).mkv", "movies/ENGLISH/Fargo/Fargo (1996).nfo",
				"movies/ENGLISH/Fargo/Fargo (1996).SRT", "movies/ENGLISH/Fargo/Extras/Making of.mkv",
				"movies/GERMAN/Heimat/Heimat cd1.avi", "movies/GERMAN/Heimat/Heimat cd2.avi", "movies/ENGLISH/Twice/Twice.mkv",
				"movies/ENGLISH/Unknown/Unknown.mkv",
				"tvshows/Show/S01E01.mkv", "tvshows/Show/S01E02-03.mkv", "tvshows/Show/S01E04.mkv");
		resetDatabase(
				row("path", 1, MOVIES, "movies", null),
				row("path", 2, SHOWS, "tvshows", null),
				row("path", 3, MOVIES + "ENGLISH/Fargo/", null, 1),
				row("path", 4, MOVIES + "GERMAN/Heimat/", null, 1),
				row("path", 5, MOVIES + "ENGLISH/Twice/", null, 1),
				row("path", 6, MOVIES + "ENGLISH/Missing/", null, 1),
				row("path", 7, SHOWS + "Show/", null, 2),
				row("files", 1, 3, "Fargo (1996).mkv"),
				row("files", 2, 4, "stack://" + MOVIES + "GERMAN/Heimat/Heimat cd1.avi , " + MOVIES + "GERMAN/Heimat/Heimat cd2.avi"),
				row("files", 3, 5, "stack://" + MOVIES + "ENGLISH/Twice/Twice.mkv , " + MOVIES + "ENGLISH/Twice/Twice.mkv"),
				row("files", 4, 6, "Missing.mkv"),
				row("files", 5, 7, "S01E01.mkv"),
				row("files", 6, 7, "S01E02-03.mkv"),
				row("files", 7, 7, "S01E05.mkv"),
				row("movie", 1, 1, "Fargo", null, "1996", null, null, null),
				row("movie", 2, 2, "Heimat", null, "1984", null, null, null),
				row("movie", 3, 3, "Twice", null, "2000", null, null, null),
				row("movie", 4, 4, "Missing", null, "2001", null, null, null),
				row("tvshow", 1, "Show", null, "2010"),
				row("episode", 1, 5, 1, "One", null, "1", "1"),
				row("episode", 2, 6, 1, "Two", null, "1", "2"),
				row("episode", 3, 6, 1, "Three", null, "1", "3"),
				row("episode", 5, 7, 1, "Five", null, "1", "5"));
	}

	@Test
	void moviesReportsMissingUnknownAndDuplicateFiles() throws Exception {
		Run run = runApp("-movies");
		String out = run.output();
		assertEquals(0, run.exitCode(), out);
		assertTrue(out.contains("MOVIES: Files registered in database: 5, files found in filesystem: 5"), out);
		assertTrue(out.contains("Referenced file not found: " + MOVIES + "ENGLISH/Missing/Missing.mkv"), out);
		assertTrue(out.contains("File is not in database: " + MOVIES + "ENGLISH/Unknown/Unknown.mkv"), out);
		assertTrue(out.contains("Duplicates: \n  Twice.mkv\n  Twice.mkv"), out);
		assertEquals(2, out.lines().filter(l -> l.matches("WARN  (Referenced file not found|File is not in database): .*")).count(), out);
		assertFalse(out.contains("Heimat"), out);

		Run longName = runApp("--display-movie-status");
		assertEquals(0, longName.exitCode(), longName.output());
		assertTrue(longName.output().contains("MOVIES: Files registered in database: 5, files found in filesystem: 5"),
				longName.output());
	}

	@Test
	void showsReportsMissingAndUnknownButNoDuplicateForSharedFile() throws Exception {
		Run run = runApp("-shows");
		String out = run.output();
		assertEquals(0, run.exitCode(), out);
		assertTrue(out.contains("EPISODES: Files registered in database: 3, files found in filesystem: 3"), out);
		assertTrue(out.contains("EPISODES: FILES IN DATABASE MIGHT CONTAIN DUPLICATES"), out);
		assertFalse(out.contains("Duplicates:"), out);
		assertTrue(out.contains("Referenced file not found: " + SHOWS + "Show/S01E05.mkv"), out);
		assertTrue(out.contains("File is not in database: " + SHOWS + "Show/S01E04.mkv"), out);
		assertEquals(2, out.lines().filter(l -> l.matches("WARN  (Referenced file not found|File is not in database): .*")).count(), out);
	}

	@Test
	void blacklistIgnoresSidecarFilesAndExtrasAnywhereInAnyCase() {
		assertTrue(App.BLACKLISTED_EXTS.matcher(MOVIES + "a/Movie.en.SRT").matches());
		assertTrue(App.BLACKLISTED_EXTS.matcher(MOVIES + "a/cover.jpeg").matches());
		assertFalse(App.BLACKLISTED_EXTS.matcher(MOVIES + "a/Movie.srt.mkv").matches());
		assertTrue(App.BLACKLISTED_DIRS.matcher(MOVIES + "a/extras/b/Scene.mkv").matches());
		assertFalse(App.BLACKLISTED_DIRS.matcher(MOVIES + "Extras.mkv").matches());
	}

	@Test
	void stackWithoutUrlsFailsTheLoading() throws Exception {
		resetDatabase(row("files", 1, 1, "stack://nothing"), row("movie", 1, 1, "Broken", null, null, null, null, null));
		try {
			Exception e = assertThrows(RuntimeException.class,
					() -> App.createApplication().searchVariousMovies(List.of("broken")));
			assertTrue(e.getMessage().contains("stack but not containing paths"), e.getMessage());
		} finally {
			fillDatabaseAndShares();
		}
	}

	@Test
	void differencesMatchDatabaseFilesToShareFilesIgnoringCase() {
		Map<Video, List<IFileWrapper>> inDb = new LinkedHashMap<>();
		inDb.put(new Movie(1), List.of(wrap(MOVIES + "A/A.mkv"), wrap(MOVIES + "A/A.mkv")));
		inDb.put(new Movie(2), List.of(wrap(MOVIES + "B/B.mkv")));
		PrintUtil.Diff diff = PrintUtil.calcDifferences(inDb, List.of(wrap(MOVIES + "a/a.MKV"), wrap(MOVIES + "C/C.mkv")));
		assertEquals(3, diff.dbFilesFlat.size());
		assertEquals(Set.of(wrap(MOVIES + "B/B.mkv")), diff.inDbButNotInFs);
		assertEquals(Set.of(wrap(MOVIES + "C/C.mkv")), diff.inFsButNotInDb);
	}

	private static IFileWrapper wrap(String url) {
		return new SmbFileWrapper(url, NtlmPasswordAuthentication.ANONYMOUS);
	}
}
