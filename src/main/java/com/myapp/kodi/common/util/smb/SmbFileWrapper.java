package com.myapp.kodi.common.util.smb;

import com.myapp.kodi.common.util.IFileWrapper;

import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * A file or directory on an SMB share, addressed by its smb:// URL. SMB names are case-insensitive,
 * so equality ignores case.
 */
public class SmbFileWrapper implements IFileWrapper {

	private final SmbFile file;
	private final NtlmPasswordAuthentication auth;

	public SmbFileWrapper(String url, NtlmPasswordAuthentication auth) {
		this(newSmbFile(url, auth), auth);
	}

	private SmbFileWrapper(SmbFile file, NtlmPasswordAuthentication auth) {
		this.file = file;
		this.auth = auth;
	}

	private static SmbFile newSmbFile(String url, NtlmPasswordAuthentication auth) {
		try {
			return new SmbFile(url, auth);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(url, e);
		}
	}

	@Override
	public String getURLAsString() {
		return file.getPath();
	}

	@Override
	public boolean isFile() {
		try {
			return file.isFile();
		} catch (SmbException e) {
			throw new UncheckedIOException(file.getPath(), e);
		}
	}

	@Override
	public Stream<IFileWrapper> streamChildrenRecursively() {
		SmbTreeIterator tree = new SmbTreeIterator(new SmbFileNode(this));
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(tree, Spliterator.ORDERED), false)
				.map(IFileWrapper.class::cast);
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public IFileWrapper getParentWrapped() {
		return new SmbFileWrapper(file.getParent(), auth);
	}

	@Override
	public List<IFileWrapper> listFiles() {
		try {
			List<IFileWrapper> children = new ArrayList<>();
			for (SmbFile child : file.listFiles()) {
				children.add(new SmbFileWrapper(child, auth));
			}
			return children;
		} catch (SmbException e) {
			throw new UncheckedIOException(file.getPath(), e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SmbFileWrapper && key().equals(((SmbFileWrapper) obj).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	private String key() {
		return getURLAsString().toLowerCase(Locale.ROOT);
	}

	@Override
	public String toString() {
		return getURLAsString();
	}
}
