package com.myapp.kodi.impl.kodi_MyVideos99.entities;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "tvshow")
public class TvShowEntity {

	@Id
	private int idShow;

	@Column(name = "c00")
	private String title;

	@Column(name = "c01")
	private String plot;

	@Column(name = "c05")
	private String firstAired;

	@OneToMany
	@JoinColumn(name = "idShow")
	private Set<EpisodeEntity> episodes;

	public int getIdShow() {
		return idShow;
	}

	public String getTitle() {
		return title;
	}

	public String getPlot() {
		return plot;
	}

	public String getFirstAired() {
		return firstAired;
	}

	public Set<EpisodeEntity> getEpisodes() {
		return episodes;
	}
}
