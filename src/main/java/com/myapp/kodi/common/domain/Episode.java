/*
 * Holds one TV episode's title, plot, file list, owning show, season and episode number, with an
 * id kept by the superclass. setTvShow keeps the link two-way by unregistering from the old show
 * and registering with the new one through TvShow's internal methods. compareTo orders episodes by
 * season, then episode number, then id.
 */
package com.myapp.kodi.common.domain;

import com.myapp.kodi.common.util.IFileWrapper;

import java.util.List;

public class Episode extends AbstractDomainObject implements Video, Comparable<Episode> {

	private String title;
	private String plot;
	private List<IFileWrapper> smbFiles;
	private TvShow tvShow;
	private int season;
	private int episodeNr;
	
	public Episode(int id) {
		super(id);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public List<IFileWrapper> getSmbFiles() {
		return smbFiles;
	}
	
	public void setSmbFiles(List<IFileWrapper> smbFiles) {
		this.smbFiles = smbFiles;
	}

	/**
	 * Detaches from the previous show before attaching, so an episode is registered with at most
	 * one show through this setter; passing null only detaches.
	 */
	public void setTvShow(TvShow tvShow) {
		if (this.tvShow != null) {
			this.tvShow.internalRemoveEpisode(this);
		}
		this.tvShow = tvShow;
		if (tvShow != null) {
			tvShow.internalAddEpisode(this);
		}
	}

	public TvShow getTvShow() {
		return tvShow;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public int getSeason() {
		return season;
	}

	public void setEpisodeNr(int episodeNr) {
		this.episodeNr = episodeNr;
	}

	public int getEpisodeNr() {
		return episodeNr;
	}
	
	/**
	 * An unparsed season of -333 sorts before season 1; the id comparison separates episodes with
	 * equal numbers.
	 */
	@Override
	public int compareTo(Episode other) {
		int cmp = Integer.compare(this.getSeason(), other.getSeason());
		if (cmp != 0) return cmp;
		cmp = Integer.compare(this.getEpisodeNr(), other.getEpisodeNr());
		if (cmp != 0) return cmp;
		return Integer.compare(this.getId(), other.getId());
	}
	
	public void setPlot(String plot) {
		this.plot = plot;
	}
	
	@Override
	public String getPlot() {
		return plot;
	}

	@Override
	public String toString() {
		return "[" + tvShow.getTitle() + " " + season + "x" + episodeNr + "]";
	}
}
