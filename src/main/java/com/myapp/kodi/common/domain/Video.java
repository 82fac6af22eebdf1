package com.myapp.kodi.common.domain;

import com.myapp.kodi.common.util.IFileWrapper;

import java.util.List;
import java.util.Optional;

/**
 * A titled media item backed by one or more video files (several for a stack).
 */
public interface Video extends Titled {

	List<IFileWrapper> getSmbFiles();

	default Optional<IFileWrapper> getFirstSmbFile() {
		List<IFileWrapper> files = getSmbFiles();
		return files == null || files.isEmpty() ? Optional.empty() : Optional.ofNullable(files.get(0));
	}
}
