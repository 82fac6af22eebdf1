/*
 * Declares the library operations for shares, movies, TV shows and tags, plus defaults built on
 * them. UNPARSEABLE_INT_VALUE marks numeric fields whose text could not be parsed.
 */
package com.myapp.kodi.common.service;

import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.Tag;
import com.myapp.kodi.common.domain.TvShow;
import com.myapp.kodi.common.util.IFileWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public interface KodiService {

    final int UNPARSEABLE_INT_VALUE = -333;

    List<IFileWrapper> getMovieShares();

    TvShow findByTvShowName(String tvShowName);

    List<Movie> loadAllMovies();

    void tagMovies(Map<String,Set<Movie>> movieTags);
    
    /**
     * Wraps the pair as a one-tag map holding a one-movie set and passes it to the bulk tagMovies.
     */
    default void tagMovie(final Movie m, final String tag) {
    	tagMovies(Collections.singletonMap(tag, Collections.singleton(m)));
    }

    List<TvShow> loadAllTvShows();
    
    void tag(TvShow tvShow, String tag);

    List<IFileWrapper> getTvShowShares();

    List<Tag> loadAllTags();

    /**
     * Movie shares come first, then TV show shares; entries present in both appear twice.
     */
    default List<IFileWrapper> getAllShares() {
        List<IFileWrapper> result = new ArrayList<>();
        result.addAll(getMovieShares());
        result.addAll(getTvShowShares());
        return result;
    }
    
}
