/*
 * Compares the files a database lists per video with the files found on disk, and writes results
 * only to the logger. `calcDifferences` builds flat and unique views of both sides plus the two
 * one-sided differences, and `showDifferences` reuses that result to warn about repeated entries
 * on either side and to list files present on only one side. `displaySearchResults` prints one
 * aligned line per search expression, showing either its hits or the normalized words that failed
 * to match. Every method is static, and `Diff` only carries the computed collections back to
 * callers.
 */
package com.myapp.kodi;

import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.Video;
import com.myapp.kodi.common.util.IFileWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

class PrintUtil {

    /**
     * Used to place each duplicate on its own indented log line.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final Logger logger         = Logger.getLogger(PrintUtil.class);

    /**
     * Filled by `calcDifferences`; the two difference sets are loaded from `HashSet`s, so their
     * iteration order follows hashing rather than input order.
     */
    @SuppressWarnings("javadoc")
    static class Diff {

        /**
         * Flat, Unique List of files in database. Ideally, there are no or not many duplicates.
         */
        Set<IFileWrapper>    dbFilesUniq;

        /** flat list containting files in database in arbitrary order, could contain duplicates. */
        List<IFileWrapper>   dbFilesFlat;

        /** unique list of files found in filesystem */
        Set<IFileWrapper>    fsFilesUniq;

        Set<IFileWrapper>    inDbButNotInFs   = new LinkedHashSet<>();

        Set<IFileWrapper>    inFsButNotInDb   = new LinkedHashSet<>();
    }

    /**
     * Relies on `IFileWrapper` equality: with database {a, b} and file system {b, c},
     * `inDbButNotInFs` becomes {a} and `inFsButNotInDb` becomes {c}.
     */
    static <T extends Video> Diff calcDifferences(final Map<T, List<IFileWrapper>> filesPerItem, final List<IFileWrapper> inFs) {

        final Diff diff = new Diff();

        diff.dbFilesFlat = filesPerItem.values().stream().flatMap(List::stream).collect(Collectors.toList());
        diff.dbFilesUniq = new HashSet<>(diff.dbFilesFlat);
        diff.fsFilesUniq = new HashSet<>(inFs);
        final Set<IFileWrapper> inDbButNotInFs = diff.inDbButNotInFs;
        inDbButNotInFs.addAll(diff.dbFilesUniq);
        inDbButNotInFs.removeAll(diff.fsFilesUniq);
        final Set<IFileWrapper> inFsButNotInDb = diff.inFsButNotInDb;
        inFsButNotInDb.addAll(diff.fsFilesUniq);
        inFsButNotInDb.removeAll(diff.dbFilesUniq);

        return diff;
    }

    static <T extends Video> Diff showDifferences(final String type, final Map<T, List<IFileWrapper>> filesPerItem,
            final List<IFileWrapper> inFs) {

        final String prefix = type.toUpperCase() + ": ";
        final Diff diff = calcDifferences(filesPerItem, inFs);

        logger.info(prefix + "Show differences of files in database and in filesystem.");
        logger.info(prefix + "Files registered in database: " + diff.dbFilesUniq.size() + ", files found in filesystem: "
                + diff.fsFilesUniq.size());

        // Inverse index from each file to the videos listing it, used to tell files shared by
        // several videos from a single video listing a file twice.
        final Map<IFileWrapper, Set<Video>> itemsPerFile = new LinkedHashMap<>();
        filesPerItem//
                .forEach((mediaItem, fileList) -> //
                fileList.forEach(
                        file -> itemsPerFile.computeIfAbsent(file, x -> new LinkedHashSet<>()).add(mediaItem)));

        // display duplicates
        if (diff.dbFilesUniq.size() != diff.dbFilesFlat.size()) {
            // The flat and unique sizes differ only when some file occurs more than once across
            // all video file lists.
            logger.warn(prefix + "FILES IN DATABASE MIGHT CONTAIN DUPLICATES:");
            final Map<IFileWrapper, List<IFileWrapper>> duplicatesMap = new LinkedHashMap<>();
            for (final IFileWrapper f : diff.dbFilesUniq) {
                if (duplicatesMap.containsKey(f)) {
                    continue;
                }
                // Collects every occurrence of this file from the flat list, ordered by trimmed
                // path.
                final List<IFileWrapper> duplicates = diff.dbFilesFlat.stream().filter(f::equals)
                        .sorted(Comparator.comparing(sfw -> sfw == null ? "" : StringUtils.trimToEmpty(sfw.getPath())))
                        .collect(Collectors.toList());
                assert duplicates.size() > 0;
                // Files that occur only once are not duplicates and are left out.
                if (duplicates.size() > 1) {
                    duplicatesMap.put(f, duplicates);
                }
            }

            final String sep = LINE_SEPARATOR + "  ";
            duplicatesMap.forEach((file, duplicateList) -> {
                final Set<Video> mediaItems = itemsPerFile.getOrDefault(file, Collections.emptySet());
                // Equal counts mean each occurrence comes from a different video, which is logged
                // only at debug level; a file in two videos, once each, gives 2 versus 2. A single
                // video listing it twice gives 1 versus 2 and is warned about.
                if (mediaItems.size() == duplicateList.size()) {
                    if (logger.isDebugEnabled()) logger.debug("File \"" + file.getName() + "\" mapped to multiple videos: "
                            + mediaItems.stream().map(Object::toString).collect(Collectors.joining(", ")));
                } else {
                    logger.warn(duplicateList.stream().map(IFileWrapper::getName).collect(
                        Collectors.joining(sep, "Duplicates: " + sep, "")));
                }
            });
        }

        // Set and list sizes differ only when the scanned file list contains repeats.
        if (diff.fsFilesUniq.size() != inFs.size()) {
            logger.warn(prefix + "FILES IN FILESYSTEM MIGHT CONTAIN DUPLICATES.");
            for (int i = 0; i < inFs.size(); i++) {
                final IFileWrapper f = inFs.get(i);
                // An entry is reported when an equal entry appears later, so a file occurring k
                // times is logged k-1 times; [x, y, x] reports x once.
                if (inFs.lastIndexOf(f) != i) {
                    logger.warn("Duplicate in filesystem: " + f.getPath());
                }
            }
        }

        // display differences
        if (diff.inDbButNotInFs.size() > 0) {
            // Files referenced by the database but missing on disk, each warned individually.
            logger.info(prefix + diff.inDbButNotInFs.size() + " FILES WERE NOT FOUND IN FILESYSTEM:");
            diff.inDbButNotInFs.forEach(f -> logger.warn("Referenced file not found: " + f));
        }
        if (diff.inFsButNotInDb.size() > 0) {
            // Files on disk that no video in the database references.
            logger.warn(prefix + diff.inFsButNotInDb.size() + " FILES WERE NOT FUND IN DATABASE:");
            diff.inFsButNotInDb.forEach(f -> logger.warn("File is not in database: " + f));
        }

        return diff;
    }

    static void displaySearchResults(final List<String> searchExpressions, final Map<String, List<Movie>> foundMovies) {

        final StringBuilder b = new StringBuilder();
        // An empty expression list has no maximum and throws `IllegalArgumentException`.
        final int longestExprLen = searchExpressions.stream().mapToInt(String::length).max()
                .orElseThrow(() -> new IllegalArgumentException("empty? " + searchExpressions));
        for (final String wt : searchExpressions) {
            final List<Movie> hits = foundMovies.get(wt);
            b.setLength(0);
            // A null entry means no movie matched, because the search map only gets keys for
            // matched terms.
            if (hits == null) {
                b.append("    ");
            } else {
                assert hits.size() > 0;
                b.append(":-) ");
            }
            b.append("Expression ");
            // Pads the quoted term to the longest length plus two quotes so results line up; with
            // a longest term of 10 characters, "'Fargo'" (7) is padded to 12.
            b.append(StringUtils.rightPad("'" + wt + "'", longestExprLen + 2));
            if (hits == null) {
                // Shows the normalized words so a miss can be traced to the normalization in
                // `toWords`.
                b.append(" did not match any movie. Searched for: ").append(App.toWords(wt));
            } else {
                assert hits.size() > 0;
                b.append(" matched ").append(hits.size()).append(" movies. ").append(hits);
            }
            logger.info(b);
        }
    }
}
