/*
 * Runs one command-line action against the Kodi media library: listing share roots, comparing
 * database file references with the files on disk, tagging movies, or searching movies by title
 * words. `main` builds the instance from a Spring context, hands the parsed options to
 * `invokeBusinessLogic`, and, when an SFTP connection manager was injected, closes its connections
 * in a `finally` block before exiting with the returned status. Movie and TV show lists are
 * fetched from `KodiService` at most once per instance and reused by status checks, tagging and
 * searches. File-system scans walk share roots recursively, keep only regular files, drop
 * blacklisted extensions and EXTRAS folders, and sort the result. `PrintUtil` then compares those
 * files with the per-video file lists built from the database.
 */
package com.myapp.kodi;

import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.TvShow;
import com.myapp.kodi.common.domain.Video;
import com.myapp.kodi.common.service.KodiService;
import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.common.util.TaggingStrategy;
import com.myapp.kodi.common.util.sftp.SftpConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Built only through `createApplication`, which calls the private constructor and then autowires
 * the remaining fields such as the optional SFTP manager.
 */
@Component
public class App {

    private static final Logger logger = Logger.getLogger(App.class);

    /**
     * Source of every database query, share listing and tag write in this class.
     */
    private final KodiService       kodi;

    private final TaggingStrategy   taggingStrategy;

    /**
     * Null until the first `loadAllMoviesCached` call; nothing in this class resets it, so later
     * calls reuse that first snapshot.
     */
    private List<Movie>             allMoviesCached;

    private List<TvShow>            allTvShowsCached;

    /**
     * Case-insensitive, and comments mode makes the spaces in the pattern insignificant; the whole
     * URL must end in a dot plus a listed extension, so "/movies/Film.SRT" matches but
     * "/movies/srt.mkv" does not.
     */
    public static final Pattern     BLACKLISTED_EXTS  = Pattern
            .compile("(?ix).* \\. (jpe?g|idx|sub|ac3|srt|nfo|txt|sfv|ssa|log|sh) $");

    /**
     * Matches any URL containing an EXTRAS path segment in any letter case, for example
     * ".../Extras/clip.mkv".
     */
    public static final Pattern     BLACKLISTED_DIRS  = Pattern.compile("(?ix).* /EXTRAS/ .*");

    /**
     * Not a constructor argument: it is filled by `autowireBean` in `createApplication` and stays
     * null when the context defines no such bean.
     */
    @Autowired(required = false)
    private SftpConnectionManager   sftpConnectionManager;

    public static void main(final String[] args) throws Throwable {

        // init application
        final App app = createApplication();
        // The start time is taken after `createApplication`, so the logged execution time excludes
        // Spring context startup.
        final long startTime = System.currentTimeMillis();
        int result = 1;
        try {
            result = invokeBusinessLogic(args, app);
        } finally {
            // finalize application
            if (app.sftpConnectionManager != null) {
                app.sftpConnectionManager.closeAllConnections();
            }
        }
        final long finishTime = System.currentTimeMillis();
        final long executionTime = finishTime - startTime;
        logger.debug("executionTime = " + executionTime);
        System.exit(result);
    }

    private App(final KodiService kodi, final TaggingStrategy taggingStrategy) {
        this.kodi = kodi;
        this.taggingStrategy = taggingStrategy;
    }

    /**
     * Options are checked in a fixed order and only the first one present runs, so "-movies
     * -shows" performs only the show check; it returns 0 after an action, or prints help and
     * returns 1 when no known option is given. Unknown options make `parse` throw a
     * `ParseException`.
     */
    public static int invokeBusinessLogic(final String[] args, final App app) throws ParseException {

        final Options opts = new Options();
        opts.addOption("ls", "list-roots", false, "List media file roots");
        opts.addOption("shows", "display-show-status", false, "List shows that are unclean");
        opts.addOption("movies", "display-movie-status", false, "List movies that are unclean");
        opts.addOption("tagmovies", "create-movie-tags", false, "Creates movie tags");
        opts.addOption("moviesearch", "search-movies", true, "Search through movies");
        opts.addOption("testmoviesearch", "test-search-movies", false, "Test the search through movies");

        final CommandLineParser parser = new DefaultParser();
        final CommandLine cmd = parser.parse(opts, args);
        if (cmd.hasOption("ls")) {
            app.printMediaFileRoots();
            return 0;
        } else if (cmd.hasOption("shows")) {
            app.invokeShowBusinessLogic();
            return 0;
        } else if (cmd.hasOption("movies")) {
            app.invokeMovieBusinessLogic();
            return 0;
        } else if (cmd.hasOption("tagmovies")) {
            app.createMovieTags();
            return 0;
        } else if (cmd.hasOption("moviesearch")) {
            final String searchString = cmd.getOptionValue("moviesearch");
            // A single term can never trip the duplicate check, and the result map therefore holds
            // zero or one entries.
            final List<String> searchExpressions = Collections.singletonList(searchString);
            final Map<String, List<Movie>> result = app.searchVariousMovies(searchExpressions);
            System.out.println("Found " + result.size() + " matches for " + searchString + ":");
            result.forEach(
                    (searchStr, list) -> list.forEach(m -> System.out.println(m.getTitle() + " - " + m.getSmbFilesToString())));
            return 0;
        } else if (cmd.hasOption("testmoviesearch")) {
            app.searchVariousMovies();
            return 0;
        } else {
            new HelpFormatter().printHelp("Kodi-Helper", opts);
            return 1;
        }
    }

    public static App createApplication() {
        logger.debug("init spring context...");
        // `applicationContext.xml` must be on the classpath and must define `KodiService` and
        // `TaggingStrategy` beans, or `getBean` fails.
        final AbstractApplicationContext c = new ClassPathXmlApplicationContext("applicationContext.xml");
        logger.debug("spring context initialized.");
        logger.debug("create application...");
        final App app = new App(c.getBean(KodiService.class), c.getBean(TaggingStrategy.class));
        // Injects `@Autowired` fields, such as the optional SFTP manager, into an instance that
        // Spring did not construct itself.
        c.getAutowireCapableBeanFactory().autowireBean(app);
        logger.debug("application created.");
        return app;
    }

    private void invokeShowBusinessLogic() {
        logger.debug("Fetching all episodes' files from database...");
        // Episodes of every show are flattened into one video list, so the comparison covers all
        // shows at once.
        final LinkedHashMap<Video, List<IFileWrapper>> db = getAllTvShowFilesInDatabaseAsMap();
        logger.debug("Fetching all episodes' files from filesystem...");
        final List<IFileWrapper> inFileSystem = getAllTvShowVideoFilesInFileSystem();
        PrintUtil.showDifferences("episodes", db, inFileSystem);
    }

    private void invokeMovieBusinessLogic() {
        logger.debug("fetching all movies' files from database...");
        final Map<Video, List<IFileWrapper>> inDb = getAllMovieFilesInDatabaseAsMap();
        logger.debug("fetching all movies' files from filesystem...");
        final List<IFileWrapper> inFs = getAllMovieVideoFilesInFileSystem();
        PrintUtil.showDifferences("movies", inDb, inFs);
    }

    /**
     * Applies the tagging strategy's rules to all movies and links them to the resulting tags.
     */
    public void createMovieTags() {
        logger.debug("Creating all movie tags...");

        // Rule names become tag names, and each predicate decides membership per movie.
        final Map<String, Predicate<Movie>> tagRules = taggingStrategy.getMovieTagRules();
        final List<Movie> allMovies = loadAllMoviesCached();
        final Map<String, Set<Movie>> moviesByTagName = new LinkedHashMap<>();

        // Every movie is tested against every rule; a tag gets an entry only once some movie
        // matches it, so tags without matches never reach `tagMovies`. The `LinkedHashSet` keeps
        // first-match order and ignores a movie added twice.
        for (final Movie m : allMovies) {
            tagRules.forEach((tagName, predicate) -> {
                if (predicate.test(m)) {
                    moviesByTagName.computeIfAbsent(tagName, key -> new LinkedHashSet<>()).add(m);
                }
            });
        }

        // Counts distinct movies and total links separately; one movie carrying two tags counts as
        // 1 movie but 2 links.
        logger.info("Linking " + moviesByTagName.values().stream().flatMap(Collection::stream).distinct().count()
                + " movies to " + moviesByTagName.size() + " tags. TagsLinks to be created: "
                + moviesByTagName.values().stream().mapToInt(Set::size).sum());
        kodi.tagMovies(moviesByTagName);
    }

    /**
     * Lazy loading without synchronization, so only the first call queries Kodi.
     */
    private List<Movie> loadAllMoviesCached() {
        if (allMoviesCached == null) {
            allMoviesCached = kodi.loadAllMovies();
        }
        return allMoviesCached;
    }

    private List<TvShow> loadAllTvShowsCached() {
        if (allTvShowsCached == null) {
            allTvShowsCached = kodi.loadAllTvShows();
        }
        return allTvShowsCached;
    }

    public TvShow findByTvShowName(final String name) {
        return kodi.findByTvShowName(name);
    }

    public void printMediaFileRoots() {
        final List<IFileWrapper> roots = kodi.getAllShares();
        logger.info("MediaFile Roots: (" + roots.size() + ")");
        roots.forEach(path -> logger.info("shared directory found: " + path));
    }

    /**
     * Fixed sample terms exercise the normalization in `toWords`; the list must stay free of
     * duplicates because the overload rejects them.
     */
    private void searchVariousMovies() {
        final List<String> searchExpressions = Arrays.asList(

                "Batman vs superman 2016",

                "What if (2014)",

                "In bruges",

                "Tim and erics million dollar movie",

                "13 assassins",

                "Mad max",

                "Fargo",

                "Nightcrawler",

                "Aloys",

                "Green room",

                "Blue ruin",

                "Swiss army man",

                "Lost in translation",

                "Dr strange",

                "History of Violence. ",

                "Mothman",

                "The Secret in Their Eyes",

                "Sicario",

                "Casino",

                "Trash",

                "District 8",

                "Miracle_at_St._Anna",

                "Conspiracy",

                "Suicide squad",

                "Bad lieutnant",

                "Gruber geht",

                "Was hat uns bloss so ruiniert",

                "Hotel rock n roll",

                "B\u00f6sterreich", // orthographic with non-ascii char

                "Schlawiner",

                "Hinterholz 8",

                "Braunschlag",

                "The Necessary Death of Charlie Countryman");

        final Map<String, List<Movie>> foundMovies = searchVariousMovies(searchExpressions);

        PrintUtil.displaySearchResults(searchExpressions, foundMovies);
    }

    /**
     *
     * @param searchExpressions
     *            the expressions to search for, must not contain duplicates.
     * @return Map containing all searchExpressions that could be mapped to movies.
     */
    public Map<String, List<Movie>> searchVariousMovies(final List<String> searchExpressions) {

        // Duplicates are detected by comparing the set size with the list size; ["Fargo", "Fargo"]
        // gives 1 versus 2 and throws. That check also means the merge function of the following
        // `toMap` is never needed.
        if (new HashSet<>(searchExpressions).size() != searchExpressions.size()) {
            throw new RuntimeException("Duplicate search expressions: " + searchExpressions);
        }
        logger.info("Searching for " + searchExpressions.size() + " search terms in movies...");
        // Each term is normalized once up front, and the `LinkedHashMap` keeps the terms in input
        // order for the per-movie loop.
        final Map<String, List<String>> wantedWords = searchExpressions.stream().collect(Collectors.toMap(o -> o, App::toWords,
                (a, b) -> a, LinkedHashMap::new));

        final Map<String, List<Movie>> result = new LinkedHashMap<>();

        // Movies are scanned in parallel, so writes to the shared result are synchronized; key
        // order and the movie order within each list depend on thread timing, not on the input
        // order.
        loadAllMoviesCached().stream().parallel().forEach(m -> {
            // `trimToEmpty` turns missing titles into empty strings, so a movie matches on words
            // from either its title or its original title.
            final List<String> movieWords = toWords(
                    StringUtils.trimToEmpty(m.getTitle()) + " " + StringUtils.trimToEmpty(m.getOriginalTitle()));
            wantedWords.forEach((term, words) -> {
                final Set<String> matches = words.stream().filter(movieWords::contains).collect(Collectors.toSet());
                // Term words are distinct, so equal sizes mean every term word occurs among the
                // movie's words, and extra movie words are allowed: "Mad max" becomes [mad, max],
                // which matches "Mad Max: Fury Road" ([fury, mad, max, road]).
                if (matches.size() == words.size()) {
                    logger.debug(m + " matched search term " + term);
                    synchronized (result) {
                        result.computeIfAbsent(term, key -> new ArrayList<>()).add(m);
                    }
                }
            });
        });
        logger.debug(
                "Search ended. Hits: " + result.size() + ", movies found: " + result.values().stream().flatMap(List::stream)
                        .distinct().count());
        return result;
    }

    static List<String> toWords(String term) {
        return Stream.of(term.toLowerCase().replaceAll("(19|20)[0-9][0-9]", " ") // remove year numbers
                .replaceAll("[^a-z0-9]", " ") // remove non-alphanumeric chars
                .replaceAll("\\b(and|a|st|vs|the|in|of|der|das|at)\\b", " ") // remove common words and prefixes
                .replaceAll("\\s+", " ") // collapse whitespaces
                .trim() // remove leading and trailing whitespaces
                .split("\\s+")) // split
                .distinct() // remove duplicate words
                .sorted() // sort
                .collect(Collectors.toList()); // as list
    }

    public List<IFileWrapper> getAllTvShowVideoFilesInFileSystem() {
        return getAllVideoFilesInFileSystem(kodi.getTvShowShares());
    }

    private LinkedHashMap<Video, List<IFileWrapper>> getAllTvShowFilesInDatabaseAsMap() {
        // Each show's episodes are flattened into one list of videos.
        final List<Video> episodes = loadAllTvShowsCached().stream().flatMap(s -> s.getEpisodes().stream())
                .collect(Collectors.toList());
        return getVideoFilesAsMap(episodes);
    }

    /**
     * Unwanted video files should not appear in KODI database.
     *
     * @param inputStream
     *            input.
     * @return output
     */
    public Stream<IFileWrapper> filterBlackList(final Stream<IFileWrapper> inputStream) {
        // Lazy: the filter runs only when the caller consumes the stream, and a file is kept only
        // if neither pattern matches its full URL string.
        final Stream<IFileWrapper> blackListFiltered = inputStream.filter(f -> {
            final String urlAsString = f.getURLAsString();
            return !BLACKLISTED_EXTS.matcher(urlAsString).matches() && !BLACKLISTED_DIRS.matcher(urlAsString).matches();
        });
        return blackListFiltered;
    }

    public List<IFileWrapper> getFiles(final IFileWrapper parentDir) {

        final Stream<IFileWrapper> blackListFiltered = filterBlackList(
                parentDir.streamChildrenRecursively().filter(IFileWrapper::isFile));
        // `sorted()` relies on the natural ordering of `IFileWrapper`.
        return blackListFiltered.sorted().collect(Collectors.toList());
    }

    private List<IFileWrapper> getAllVideoFilesInFileSystem(final List<IFileWrapper> roots) {

        // Roots are walked in parallel, but the later sort gives a stable order for the comparison
        // output regardless of traversal timing.
        final Stream<IFileWrapper> blackListFiltered = filterBlackList(roots.parallelStream()
                .flatMap(IFileWrapper::streamChildrenRecursively).filter(IFileWrapper::isFile));
        return blackListFiltered.sorted().collect(Collectors.toList());
    }

    /**
     * Converts a {@link Video} list to {@link Map}, mapping each to his files.
     *
     * @param videos
     *            input.
     * @return result
     */
    static LinkedHashMap<Video, List<IFileWrapper>> getVideoFilesAsMap(final List<Video> videos) {

        // Videos that are equal to each other share one key, and their file lists are merged in
        // first-seen order without repeats; [a, b] merged with [b, c] gives [a, b, c]. Keys keep
        // the input order.
        return videos.stream().collect(Collectors.toMap(m -> m, Video::getSmbFiles, (a, b) -> {
            final Set<IFileWrapper> uniq = new LinkedHashSet<>(a.size() + b.size());
            uniq.addAll(a);
            uniq.addAll(b);
            return new ArrayList<>(uniq);
        }, LinkedHashMap::new));
    }

    public List<IFileWrapper> getAllMovieVideoFilesInFileSystem() {
        return getAllVideoFilesInFileSystem(kodi.getMovieShares());
    }

    private LinkedHashMap<Video, List<IFileWrapper>> getAllMovieFilesInDatabaseAsMap() {
        // Copies the movies into a `List<Video>` so they fit the generic `getVideoFilesAsMap`
        // signature.
        final List<Video> movies = loadAllMoviesCached().stream().collect(Collectors.toList());
        return getVideoFilesAsMap(movies);
    }

    public SftpConnectionManager getSftpConnectionManager() {
        return sftpConnectionManager;
    }

    public void setSftpConnectionManager(final SftpConnectionManager sftpConnectionManager) {
        this.sftpConnectionManager = sftpConnectionManager;
    }
}
