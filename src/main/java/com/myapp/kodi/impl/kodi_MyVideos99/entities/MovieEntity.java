package com.myapp.kodi.impl.kodi_MyVideos99.entities;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.WhereJoinTable;

@Entity
@Table(name = "movie")
public class MovieEntity {

	@Id
	private int idMovie;

	@Column(name = "c00")
	private String title;

	@Column(name = "c01")
	private String plot;

	@Column(name = "c07")
	private String releaseYear;

	@Column(name = "c09")
	private String imdbId;

	@Column(name = "c11")
	private String runtimeSeconds;

	@Column(name = "c16")
	private String originalTitle;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idFile")
	private FileEntity file;

	/** tag_link also links tags to shows and episodes: only the movie links are this movie's */
	@ManyToMany
	@JoinTable(name = "tag_link", joinColumns = @JoinColumn(name = "media_id"), inverseJoinColumns = @JoinColumn(name = "tag_id"))
	@WhereJoinTable(clause = "media_type = 'movie'")
	private Set<TagEntity> tags;

	public int getIdMovie() {
		return idMovie;
	}

	public String getTitle() {
		return title;
	}

	public String getPlot() {
		return plot;
	}

	public String getReleaseYear() {
		return releaseYear;
	}

	public String getRuntimeSeconds() {
		return runtimeSeconds;
	}

	public String getImdbId() {
		return imdbId;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public FileEntity getFile() {
		return file;
	}

	public Set<TagEntity> getTags() {
		return tags;
	}
}
