package com.myapp.kodi.impl.kodi_MyVideos99.entities;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "files")
public class FileEntity {

	@Id
	private int idFile;

	private String strFilename;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idPath")
	private PathEntity path;

	public String getStrFilename() {
		return strFilename;
	}

	public PathEntity getPath() {
		return path;
	}
}
