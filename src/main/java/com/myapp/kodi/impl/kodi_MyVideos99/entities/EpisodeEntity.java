package com.myapp.kodi.impl.kodi_MyVideos99.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "episode")
public class EpisodeEntity {

	@Id
	private int idEpisode;

	@Column(name = "c00")
	private String title;

	@Column(name = "c01")
	private String plot;

	@Column(name = "c12")
	private String season;

	@Column(name = "c13")
	private String episode;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idFile")
	private FileEntity file;

	public int getIdEpisode() {
		return idEpisode;
	}

	public String getTitle() {
		return title;
	}

	public String getPlot() {
		return plot;
	}

	public String getSeason() {
		return season;
	}

	public String getEpisode() {
		return episode;
	}

	public FileEntity getFile() {
		return file;
	}
}
