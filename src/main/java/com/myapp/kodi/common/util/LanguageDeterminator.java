package com.myapp.kodi.common.util;

import com.myapp.kodi.common.domain.Video;

import java.util.EnumSet;

/**
 * Tells the languages a video is in.
 */
public interface LanguageDeterminator {

	enum Language {
		ENGLISH, GERMAN
	}

	EnumSet<Language> getLanguages(Video mediaItem);
}
