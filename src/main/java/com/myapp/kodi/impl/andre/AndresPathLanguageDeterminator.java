/*
 * Derives a video's languages from the path of its first SMB file: a /ENGLISH/ segment adds
 * English, /GERMAN/ adds German, and /MULTILANGUAGE/ adds both. Matching is a case-sensitive
 * substring test, so several markers can combine. With no file or a blank path, the set comes back
 * empty.
 */
package com.myapp.kodi.impl.andre;

import com.myapp.kodi.common.domain.Video;
import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.common.util.LanguageDeterminator;

import java.util.EnumSet;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses the path to determine the languages, if possible
 */
public class AndresPathLanguageDeterminator implements LanguageDeterminator {

	@Override
	public EnumSet<Language> getLanguages(Video mediaItem) {
		EnumSet<Language> languages = EnumSet.noneOf(Language.class);
		Optional<IFileWrapper> optional = mediaItem.getFirstSmbFile();
		if (optional.isPresent()) {
			IFileWrapper f = optional.get();
			String path = f.getPath();
			if (StringUtils.isNotBlank(path)) {
				if (path.contains("/ENGLISH/")) {
					languages.add(Language.ENGLISH);
				}
				if (path.contains("/GERMAN/")) {
					languages.add(Language.GERMAN);
				}
				if (path.contains("/MULTILANGUAGE/")) {
					languages.add(Language.ENGLISH);
					languages.add(Language.GERMAN);
				}
			}
		}
		return languages;
	}

}
