package com.myapp.kodi.common.domain;

import com.myapp.kodi.common.util.IFileWrapper;

import java.util.List;
import java.util.stream.Collectors;

public class Movie extends AbstractDomainObject implements Video {

	private String title;
	private String plot;
	private int releaseYear;
	private String imdbId;
	private List<IFileWrapper> smbFiles;
	private int runtimeSeconds;
	private String originalTitle;
	private List<Tag> tags;

	public Movie(int id) {
		super(id);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	@Override
	public String getPlot() {
		return plot;
	}

	public void setReleaseYear(int releaseYear) {
		this.releaseYear = releaseYear;
	}

	public void setImdbId(String imdbId) {
		this.imdbId = imdbId;
	}

	public void setSmbFiles(List<IFileWrapper> smbFiles) {
		this.smbFiles = smbFiles;
	}

	@Override
	public List<IFileWrapper> getSmbFiles() {
		return smbFiles;
	}

	public String getSmbFilesToString() {
		return smbFiles.stream().map(IFileWrapper::getURLAsString).collect(Collectors.joining(", "));
	}

	public void setRuntimeSeconds(int runtimeSeconds) {
		this.runtimeSeconds = runtimeSeconds;
	}

	public void setOriginalTitle(String originalTitle) {
		this.originalTitle = originalTitle;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public boolean hasTag(String tagName) {
		return tags.stream().anyMatch(t -> tagName.equals(t.getName()));
	}

	@Override
	public String toString() {
		return "[" + title + " (" + releaseYear + ")]";
	}
}
