/*
 * Repository for link rows joining a tag to a media item, plus the media type values written to
 * and matched in those rows.
 */
package com.myapp.kodi.impl.kodi_MyVideos99.repo;

import com.myapp.kodi.impl.kodi_MyVideos99.entities.TagLinkEntity;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Links between tags and media items.
 */
@Repository
public interface TagLinkRepository extends CrudRepository<TagLinkEntity, Serializable>, JpaSpecificationExecutor<TagLinkEntity> {

	/**
	 * Stored in the media type column of a tag link.
	 */
	String MEDIA_TYPE_MOVIE = "movie";
	String MEDIA_TYPE_TVSHOW = "tvshow";

}
