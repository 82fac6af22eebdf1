package com.myapp.kodi;

import static com.myapp.kodi.TestSupport.SMB;
import static com.myapp.kodi.TestSupport.count;
import static com.myapp.kodi.TestSupport.resetDatabase;
import static com.myapp.kodi.TestSupport.row;
import static com.myapp.kodi.TestSupport.runApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.myapp.kodi.TestSupport.Run;
import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.Tag;
import com.myapp.kodi.common.domain.TvShow;
import com.myapp.kodi.common.service.KodiService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The jobs that need only the database: help, -ls, -moviesearch, -testmoviesearch, and tagging and
 * loading through the Spring context.
 */
class DatabaseJobsTest {

	private static ClassPathXmlApplicationContext context;
	private static KodiService kodi;

	@BeforeAll
	static void fillDatabase() throws Exception {
		resetDatabase(
				row("path", 1, SMB + "movies/", "movies", null),
				row("path", 2, SMB + "tvshows/", "tvshows", null),
				row("path", 3, SMB + "movies/ENGLISH/Fargo/", "movies", 1),
				row("path", 4, SMB + "music/", "music", null),
				row("path", 5, SMB + "tvshows/Show/", null, 2),
				row("files", 1, 3, "Fargo.mkv"),
				row("files", 2, 5, "S01E01.mkv"),
				row("files", 3, 5, "S01E02.mkv"),
				row("movie", 1, 1, "Fargo", "plot", "1996", "tt0116282", "5880", "Fargo"),
				row("movie", 2, null, "Batman v Superman: Dawn of Justice", "plot", "2016", null, "n/a", null),
				row("movie", 3, null, "Secret in Their Eyes", "plot", "unknown", null, null, "El secreto de sus ojos"),
				row("tvshow", 1, "Show", "plot", "2010"),
				row("episode", 2, 3, 1, "Second", "plot", "1", "2"),
				row("episode", 1, 2, 1, "Pilot", "plot", "1", "1"),
				row("episode", 3, null, 1, "Special", "plot", "x", "1"));
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		kodi = context.getBean(KodiService.class);
	}

	@AfterAll
	static void close() {
		context.close();
	}

	@Test
	void helpWithoutOptionAndParserMessageForUnknownOne() throws Exception {
		Run help = runApp();
		assertEquals(1, help.exitCode());
		assertTrue(help.output().contains("usage: Kodi-Helper"), help.output());
		assertTrue(help.output().contains("-moviesearch,--search-movies <arg>"), help.output());

		Run unknown = runApp("-nonsense");
		assertNotEquals(0, unknown.exitCode());
		assertTrue(unknown.output().contains("Unrecognized option: -nonsense"), unknown.output());
	}

	@Test
	void listRootsShowsSharesOfMoviesAndShows() throws Exception {
		Run run = runApp("-ls");
		assertEquals(0, run.exitCode(), run.output());
		assertEquals(List.of("INFO  MediaFile Roots: (2)", "INFO  shared directory found: smb://127.0.0.1/movies/",
				"INFO  shared directory found: smb://127.0.0.1/tvshows/"), run.output().lines().collect(Collectors.toList()));
	}

	@Test
	void movieSearchPrintsMatchesWithTheirFiles() throws Exception {
		for (String option : new String[] { "-moviesearch", "--search-movies" }) {
			Run run = runApp(option, "Fargo (1996)");
			assertEquals(0, run.exitCode(), run.output());
			assertTrue(run.output().contains("Found 1 matches for Fargo (1996):\nFargo - smb://127.0.0.1/movies/ENGLISH/Fargo/Fargo.mkv\n"),
					run.output());
		}
	}

	@Test
	void testMovieSearchAlignsOneLinePerExpression() throws Exception {
		Run run = runApp("-testmoviesearch");
		assertEquals(0, run.exitCode(), run.output());
		List<String> lines = run.output().lines().filter(l -> l.contains("Expression '")).collect(Collectors.toList());
		assertEquals(33, lines.size(), run.output());
		assertTrue(lines.contains(
				"INFO  :-) Expression 'Batman vs superman 2016'                   matched 1 movies. [[Batman v Superman: Dawn of Justice (2016)]]"),
				run.output());
		assertTrue(lines.contains(
				"INFO      Expression 'Mad max'                                   did not match any movie. Searched for: [mad, max]"),
				run.output());
		// found through its English title, the original title's words aside; its year "unknown" is -333
		assertTrue(lines.contains(
				"INFO  :-) Expression 'The Secret in Their Eyes'                  matched 1 movies. [[Secret in Their Eyes (-333)]]"),
				run.output());
		assertEquals(1, lines.stream().map(l -> Math.max(l.indexOf(" matched "), l.indexOf(" did not match "))).distinct().count(),
				"results aligned");
	}

	@Test
	void searchWordsDropYearsCommonWordsAndPunctuation() {
		assertEquals(List.of("bruges"), App.toWords("In Bruges (2008)"));
		assertEquals(List.of("13", "assassins"), App.toWords("13 Assassins 13"));
		assertEquals(List.of("anna", "miracle"), App.toWords("Miracle_at_St._Anna"));
		assertEquals(List.of(""), App.toWords("The 2016"));
	}

	@Test
	void searchMatchesTitleOrOriginalTitleWordsAndRejectsDuplicateTerms() {
		App app = App.createApplication();
		Map<String, List<Movie>> found = app.searchVariousMovies(List.of("secreto ojos", "batman superman joker", "dawn"));
		assertEquals(Set.of("secreto ojos", "dawn"), found.keySet());
		assertThrows(RuntimeException.class, () -> app.searchVariousMovies(List.of("fargo", "fargo")));
	}

	@Test
	void findByTvShowNameLoadsEpisodesInOrder() {
		TvShow show = App.createApplication().findByTvShowName("Show");
		assertEquals("Show", show.getTitle());
		assertEquals("[[Show -333x1], [Show 1x1], [Show 1x2]]", show.getEpisodes().toString());
		assertEquals(SMB + "tvshows/Show/S01E02.mkv", show.getEpisodes().last().getFirstSmbFile().get().getURLAsString());
	}

	@Test
	void taggingCreatesTagAndLinkOnceAndRefusesBlankName() throws Exception {
		TvShow show = kodi.findByTvShowName("Show");
		Movie fargo = kodi.loadAllMovies().stream().filter(m -> m.getId() == 1).findFirst().get();
		kodi.tag(show, "Favourites");
		kodi.tag(show, "Favourites");
		assertEquals(1, count("SELECT COUNT(*) FROM tag WHERE name = ?", "Favourites"));
		assertEquals(1, count("SELECT COUNT(*) FROM tag_link WHERE media_type = ? AND media_id = ?", "tvshow", 1));
		// the show's link is not a link of the movie with the same id
		assertFalse(kodi.loadAllMovies().stream().filter(m -> m.getId() == 1).findFirst().get().hasTag("Favourites"));

		kodi.tagMovie(fargo, "Favourites");
		kodi.tagMovie(fargo, "Favourites");
		assertEquals(1, count("SELECT COUNT(*) FROM tag"));
		assertEquals(1, count("SELECT COUNT(*) FROM tag_link WHERE media_type = ? AND media_id = ?", "movie", 1));
		assertTrue(kodi.loadAllMovies().stream().filter(m -> m.getId() == 1).findFirst().get().hasTag("Favourites"));

		assertThrows(IllegalArgumentException.class, () -> kodi.tag(show, " "));
		assertEquals(List.of("Favourites"), kodi.loadAllTags().stream().map(Tag::getName).collect(Collectors.toList()));
	}
}
