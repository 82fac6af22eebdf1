/*
 * Repository for tag rows; callers find tags by name through JPA specifications and save new ones
 * through the CRUD methods.
 */
package com.myapp.kodi.impl.kodi_MyVideos99.repo;

import com.myapp.kodi.impl.kodi_MyVideos99.entities.TagEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TagRepository extends CrudRepository<TagEntity, Integer>, JpaSpecificationExecutor<TagEntity> {
}
