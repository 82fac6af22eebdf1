package com.myapp.kodi.common.domain;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class TvShow extends AbstractDomainObject implements Titled {

	private String title;
	private String plot;
	private int firstAired;
	private final SortedSet<Episode> episodes = new TreeSet<>();

	public TvShow(int id) {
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

	public void setFirstAired(int firstAired) {
		this.firstAired = firstAired;
	}

	/**
	 * Links the episode to this show, through {@link Episode#setTvShow(TvShow)}.
	 */
	public void addEpisode(Episode episode) {
		episode.setTvShow(this);
	}

	void internalAddEpisode(Episode episode) {
		episodes.add(episode);
	}

	void internalRemoveEpisode(Episode episode) {
		episodes.remove(episode);
	}

	/**
	 * Ordered by season, episode number and id.
	 */
	public SortedSet<Episode> getEpisodes() {
		return Collections.unmodifiableSortedSet(episodes);
	}
}
