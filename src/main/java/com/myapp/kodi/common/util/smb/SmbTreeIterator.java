/*
 * Specializes the recursive tree iterator for SMB file wrappers, starting at the given node.
 */
package com.myapp.kodi.common.util.smb;

import com.myapp.util.file.RecursiveTreeIterator;

/**
 * Tree built within {@link SmbFileNode}
 */
public class SmbTreeIterator extends RecursiveTreeIterator<SmbFileWrapper> {

	public SmbTreeIterator(SmbFileNode rootOrDir) {
		super(rootOrDir);
	}

}
