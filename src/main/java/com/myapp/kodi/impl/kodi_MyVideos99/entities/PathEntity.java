package com.myapp.kodi.impl.kodi_MyVideos99.entities;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "path")
public class PathEntity {

	@Id
	private int idPath;

	private String strPath;

	/** the kind of media below a share ("movies", "tvshows") */
	private String strContent;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idParentPath")
	private PathEntity parent;

	public String getStrPath() {
		return strPath;
	}
}
