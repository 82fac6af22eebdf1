/*
 * Repository for TV show rows whose queries load each show together with its episodes and their
 * files, paths and parent paths.
 */
package com.myapp.kodi.impl.kodi_MyVideos99.repo;

import com.myapp.kodi.impl.kodi_MyVideos99.entities.TvShowEntity;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TvShowRepository extends CrudRepository<TvShowEntity, Integer>, JpaSpecificationExecutor<TvShowEntity> {

	/**
	 * Distinct collapses the repeated show rows produced by joining many episodes.
	 */
	@Override
	@Query("select distinct s from TvShowEntity s " +
			"left outer join fetch s.episodes e " +
			"left outer join fetch e.file ef " +
			"left outer join fetch ef.path efp " +
			"left outer join fetch efp.parent")
	Iterable<TvShowEntity> findAll();

	/**
	 * Matches the title exactly and fetches the same graph as findAll for that one show.
	 */
	@Query("select s from TvShowEntity s " +
			"left outer join fetch s.episodes e " +
			"left outer join fetch e.file ef " +
			"left outer join fetch ef.path efp " +
			"left outer join fetch efp.parent " +
			"where s.title = :name")
	TvShowEntity findByTvShowName(@Param("name") String name);


}
