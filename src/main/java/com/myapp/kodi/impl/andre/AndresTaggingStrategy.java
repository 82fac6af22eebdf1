package com.myapp.kodi.impl.andre;

import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.service.SubtitleService;
import com.myapp.kodi.common.util.LanguageDeterminator;
import com.myapp.kodi.common.util.LanguageDeterminator.Language;
import com.myapp.kodi.common.util.TaggingStrategy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tags each movie with its languages, and English movies that have no subtitles with
 * {@value #ENGLISH_WITHOUT_SUBTITLES}.
 */
public class AndresTaggingStrategy implements TaggingStrategy {

	public static final String ENGLISH_WITHOUT_SUBTITLES = "ENGLISH_WITHOUT_SUBTITLES";

	private final LanguageDeterminator languageDeterminator;
	private final SubtitleService subtitleService;

	public AndresTaggingStrategy(LanguageDeterminator languageDeterminator, SubtitleService subtitleService) {
		this.languageDeterminator = languageDeterminator;
		this.subtitleService = subtitleService;
	}

	@Override
	public Map<String, Predicate<Movie>> getMovieTagRules() {
		Map<String, Predicate<Movie>> rules = new LinkedHashMap<>();
		for (Language language : Language.values()) {
			rules.put(language.name(), m -> languageDeterminator.getLanguages(m).contains(language));
		}
		Predicate<Movie> english = rules.get(Language.ENGLISH.name());
		rules.put(ENGLISH_WITHOUT_SUBTITLES,
				english.and(m -> !subtitleService.getEnglishVideosWithoutSubs(Collections.singleton(m)).isEmpty()));
		return rules;
	}
}
