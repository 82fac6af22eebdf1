package com.myapp.kodi.common.util;

import java.util.List;
import java.util.stream.Stream;

/**
 * A file or directory on a share (SMB or SFTP). Implementations are equal when they denote the same
 * file, however they were built (from a database path or found on the share), and sort by URL, so
 * lists of different kinds sort together.
 */
public interface IFileWrapper extends Comparable<IFileWrapper> {

	String getURLAsString();

	boolean isFile();

	/**
	 * All files and directories below this directory, depth first.
	 */
	Stream<IFileWrapper> streamChildrenRecursively();

	String getPath();

	String getName();

	IFileWrapper getParentWrapped();

	/**
	 * The files and directories directly in this directory.
	 */
	List<IFileWrapper> listFiles();

	@Override
	default int compareTo(IFileWrapper o) {
		return getURLAsString().compareTo(o.getURLAsString());
	}
}
