package com.myapp.kodi.common.util;

import com.myapp.kodi.common.domain.Movie;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Decides which tags a movie gets.
 */
public interface TaggingStrategy {

	/**
	 * @return tag names, each with the rule a movie must meet to be linked to that tag.
	 */
	Map<String, Predicate<Movie>> getMovieTagRules();
}
