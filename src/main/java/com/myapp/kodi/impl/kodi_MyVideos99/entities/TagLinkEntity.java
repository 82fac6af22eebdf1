package com.myapp.kodi.impl.kodi_MyVideos99.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * Links a tag to a movie, show or episode. The table has no key column: the three columns
 * together identify a row.
 */
@Entity
@Table(name = "tag_link")
@IdClass(TagLinkEntity.Key.class)
public class TagLinkEntity {

	@Id
	@Column(name = "tag_id")
	private int tagId;

	@Id
	@Column(name = "media_id")
	private int mediaId;

	@Id
	@Column(name = "media_type")
	private String mediaType;

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public static class Key implements Serializable {

		private static final long serialVersionUID = 1L;

		private int tagId;
		private int mediaId;
		private String mediaType;

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) return false;
			Key other = (Key) obj;
			return tagId == other.tagId && mediaId == other.mediaId && Objects.equals(mediaType, other.mediaType);
		}

		@Override
		public int hashCode() {
			return Objects.hash(tagId, mediaId, mediaType);
		}
	}
}
