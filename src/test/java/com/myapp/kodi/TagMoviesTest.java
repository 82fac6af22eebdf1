package com.myapp.kodi;

import static com.myapp.kodi.TestSupport.SMB;
import static com.myapp.kodi.TestSupport.SMB_DIR;
import static com.myapp.kodi.TestSupport.count;
import static com.myapp.kodi.TestSupport.resetDatabase;
import static com.myapp.kodi.TestSupport.row;
import static com.myapp.kodi.TestSupport.runApp;
import static com.myapp.kodi.TestSupport.shareFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.kodi.TestSupport.Run;
import com.myapp.kodi.common.service.SubtitleService;
import com.myapp.kodi.common.util.smb.SmbFileWrapper;
import com.myapp.kodi.impl.andre.AndresSmbToLocalFileMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import jcifs.smb.NtlmPasswordAuthentication;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * -tagmovies: language tags from the path, and the tag for English movies without subtitles.
 */
class TagMoviesTest {

	private static final String MOVIES = SMB + "movies/";

	@BeforeAll
	static void fillDatabaseAndShares() throws Exception {
		shareFiles("movies/ENGLISH/Sidecar/Sidecar.mkv", "movies/ENGLISH/Sidecar/Sidecar.en.srt",
				"movies/ENGLISH/NoSubs/NoSubs.nfo", "movies/GERMAN/Heimat/Heimat.mkv", "movies/ENGLISH/NoExt/NoExt");
		Files.writeString(SMB_DIR.resolve("sub.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
		video("ENGLISH/Embedded/Embedded.mkv", "eng");
		video("ENGLISH/NoSubs/NoSubs.mkv", null);
		video("MULTILANGUAGE/Both/Both.mkv", "ger");
		resetDatabase(
				row("path", 1, MOVIES, "movies", null),
				row("path", 2, MOVIES + "ENGLISH/Sidecar/", null, 1),
				row("path", 3, MOVIES + "ENGLISH/Embedded/", null, 1),
				row("path", 4, MOVIES + "ENGLISH/NoSubs/", null, 1),
				row("path", 5, MOVIES + "GERMAN/Heimat/", null, 1),
				row("path", 6, MOVIES + "MULTILANGUAGE/Both/", null, 1),
				row("files", 1, 2, "Sidecar.mkv"),
				row("files", 2, 3, "Embedded.mkv"),
				row("files", 3, 4, "NoSubs.mkv"),
				row("files", 4, 5, "Heimat.mkv"),
				row("files", 5, 6, "Both.mkv"),
				row("movie", 1, 1, "Sidecar", null, null, null, null, null),
				row("movie", 2, 2, "Embedded", null, null, null, null, null),
				row("movie", 3, 3, "NoSubs", null, null, null, null, null),
				row("movie", 4, 4, "Heimat", null, null, null, null, null),
				row("movie", 5, 5, "Both", null, null, null, null, null),
				row("movie", 6, null, "No file", null, null, null, null, null));
	}

	/** a one-second video, with a subtitle stream in the given language unless it is null */
	private static void video(String file, String subtitleLanguage) throws Exception {
		String target = SMB_DIR.resolve("movies").resolve(file).toString();
		Files.createDirectories(SMB_DIR.resolve("movies").resolve(file).getParent());
		ProcessBuilder ffmpeg = subtitleLanguage == null
				? new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=s=32x32:d=1", target)
				: new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=s=32x32:d=1", "-i",
						SMB_DIR.resolve("sub.srt").toString(), "-map", "0", "-map", "1", "-c:s", "srt",
						"-metadata:s:s:0", "language=" + subtitleLanguage, target);
		assertEquals(0, ffmpeg.inheritIO().start().waitFor(), "ffmpeg made " + file);
	}

	@Test
	void tagMoviesLinksLanguagesAndMissingSubtitlesOnce() throws Exception {
		String expected = "SELECT COUNT(*) FROM tag_link l JOIN tag t USING (tag_id) WHERE l.media_type = 'movie'"
				+ " AND CONCAT(l.media_id, ':', t.name) IN (?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] links = { "1:ENGLISH", "2:ENGLISH", "3:ENGLISH", "3:ENGLISH_WITHOUT_SUBTITLES", "4:GERMAN", "5:ENGLISH",
				"5:GERMAN", "5:ENGLISH_WITHOUT_SUBTITLES" };
		for (int i = 0; i < 2; i++) {
			Run run = runApp("-tagmovies");
			assertEquals(0, run.exitCode(), run.output());
			assertTrue(run.output().contains("Linking 5 movies to 3 tags. TagsLinks to be created: 8"), run.output());
			assertEquals(8, count(expected, links), run.output());
			assertEquals(8, count("SELECT COUNT(*) FROM tag_link"));
			assertEquals(3, count("SELECT COUNT(*) FROM tag"));
		}
	}

	@Test
	void subtitleFromSidecarFileOrEnglishStreamButNotWithoutExtension() {
		SubtitleService subtitles = new SubtitleService(new AndresSmbToLocalFileMapper(SMB, SMB_DIR.toString()));
		assertTrue(subtitles.hasLocalSubtitle(smb("ENGLISH/Sidecar/Sidecar.mkv")));
		assertTrue(subtitles.hasLocalSubtitle(smb("ENGLISH/Embedded/Embedded.mkv")));
		assertFalse(subtitles.hasLocalSubtitle(smb("ENGLISH/NoSubs/NoSubs.mkv")));
		assertFalse(subtitles.hasLocalSubtitle(smb("ENGLISH/NoExt/NoExt")));
	}

	@Test
	void embeddedStreamCheckReadsProbeOutputLongerThanThePipeBuffer() throws Exception {
		Path chapters = SMB_DIR.resolve("chapters.txt");
		Files.writeString(chapters, IntStream.range(0, 1000)
				.mapToObj(i -> "[CHAPTER]\nTIMEBASE=1/1000\nSTART=" + i + "\nEND=" + (i + 1) + "\ntitle=Chapter " + i + "\n")
				.collect(Collectors.joining("", ";FFMETADATA1\n", "")));
		String target = SMB_DIR.resolve("movies/ENGLISH/Chapters/Chapters.mkv").toString();
		Files.createDirectories(Paths.get(target).getParent());
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=s=32x32:d=1", "-i",
				chapters.toString(), "-map_chapters", "1", target).inheritIO().start().waitFor());
		SubtitleService subtitles = new SubtitleService(new AndresSmbToLocalFileMapper(SMB, SMB_DIR.toString()));
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> subtitles.hasLocalSubtitle(smb("ENGLISH/Chapters/Chapters.mkv"))));
	}

	private static SmbFileWrapper smb(String file) {
		return new SmbFileWrapper(MOVIES + file, NtlmPasswordAuthentication.ANONYMOUS);
	}
}
