package com.myapp.kodi.common.util.smb;

import com.myapp.util.file.RecursiveTreeIterator;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A node of an SMB share's tree: a file, or a directory whose entries are its children, listed on
 * the share when they are asked for.
 */
public class SmbFileNode implements RecursiveTreeIterator.Node<SmbFileWrapper> {

	private final SmbFileWrapper file;

	public SmbFileNode(SmbFileWrapper file) {
		this.file = file;
	}

	@Override
	public SmbFileWrapper getValue() {
		return file;
	}

	@Override
	public List<SmbFileNode> getChildren() {
		if (file.isFile()) return Collections.emptyList();
		return file.listFiles().stream().map(f -> new SmbFileNode((SmbFileWrapper) f)).collect(Collectors.toList());
	}
}
