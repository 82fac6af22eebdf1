/*
 * Reads and writes a media library database through Spring Data repositories, turning each loaded
 * entity into a domain object with the injected mapper. Tagging takes one path: a tag name
 * resolves to a tag row, which is looked up or created when absent. A link row holding tag id,
 * media type and media id is then saved. Single-item tagging checks the link table before saving,
 * while bulk movie tagging loads all tags once and uses each movie's own tag list to skip links.
 * Share roots are parentless path rows whose content is movies or tvshows.
 */
package com.myapp.kodi.impl.kodi_MyVideos99;

import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.Tag;
import com.myapp.kodi.common.domain.TvShow;
import com.myapp.kodi.common.service.DomainObjectMapper;
import com.myapp.kodi.common.service.KodiService;
import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.MovieEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.PathEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.TagEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.TagLinkEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.TvShowEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.repo.MovieRepository;
import com.myapp.kodi.impl.kodi_MyVideos99.repo.TagLinkRepository;
import com.myapp.kodi.impl.kodi_MyVideos99.repo.TagRepository;
import com.myapp.kodi.impl.kodi_MyVideos99.repo.TvShowRepository;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Transactional
public class KodiServiceImpl implements KodiService {

	@PersistenceContext
	private EntityManager em;

	private final MovieRepository movieRepository;
	private final TagRepository tagRepository;
	private final TvShowRepository tvShowRepository;
	private final TagLinkRepository tagLinkRepository;

	@Autowired
	private DomainObjectMapper mapper;


	@Autowired
	public KodiServiceImpl(MovieRepository movieRepo, TagRepository tagRepo, TvShowRepository tvShowRepo, TagLinkRepository tagLinkRepo,
			EntityManager em) {
		this.movieRepository = movieRepo;
		this.tagRepository = tagRepo;
		this.tvShowRepository = tvShowRepo;
		this.tagLinkRepository = tagLinkRepo;
		this.em = em;
	}


	@Override
	public TvShow findByTvShowName(String name) {
		TvShowEntity hits = tvShowRepository.findByTvShowName(name);
		return mapper.convert(hits);
	}

	@Override
	public List<Movie> loadAllMovies() {
		// This findAll is the fetch-joined query in MovieRepository, so files, paths and tags
		// arrive loaded for the mapper.
		Iterable<MovieEntity> all = movieRepository.findAll();
		return StreamSupport.stream(all.spliterator(), false)
				.map(mapper::convert)
				.collect(Collectors.toList());
	}

	@Override
	public List<TvShow> loadAllTvShows() {
		// Uses the fetch-joined TvShowRepository.findAll, so episodes and their file paths are
		// loaded before mapping.
		Iterable<TvShowEntity> all = tvShowRepository.findAll();
		return StreamSupport.stream(all.spliterator(), false)
				.map(mapper::convert)
				.collect(Collectors.toList());
	}

	/**
	 * @return all the tags that are stored in the DB. does NOT contain the "used" tags only.
	 */
	@Override
	public List<Tag> loadAllTags() {
		return StreamSupport.stream(tagRepository.findAll().spliterator(), false)
				.map(mapper::convert)
				.collect(Collectors.toList());
	}

	@Override
	public void tag(TvShow s, String tag) {
		tag(tag, TagLinkRepository.MEDIA_TYPE_TVSHOW, s.getId());
	}

	@Override
	public void tagMovie(Movie m, String tag) {
		tag(tag, TagLinkRepository.MEDIA_TYPE_MOVIE, m.getId());
	}

	/**
	 * Creates the tag if it does not exist, and binds it to the media item. If the link exists, does nothing.
	 *
	 * @param tagName
	 *            as given by user, does not have to be unique
	 */
	@Transactional
	public void tag(String tagName, String mediaType, int mediaId) {
		// Throws on a blank name; creates the tag row when no row has that name.
		TagEntity tagEntity = getOrCreateTagEntity(tagName);

		// Matches link rows on all three columns, so the same tag on another item or media type
		// does not count as existing.
		List<TagLinkEntity> existing = tagLinkRepository.findAll(
				(root, query, cb) -> cb.and(
						cb.equal(root.get("tagId"), tagEntity.getTagId()),
						cb.equal(root.get("mediaType"), mediaType),
						cb.equal(root.get("mediaId"), mediaId)
				)
		);
		// Zero matches saves a new link and one means the item is already tagged. More than one is
		// treated as inconsistent data and aborts.
		switch (existing.size()) {
			case 0:
				saveTagLink(mediaType, mediaId, tagEntity.getTagId());
				break;
			case 1:
				break;
			default:
				throw new IllegalStateException(existing.size() + " found for " + tagName);
		}
	}

	@Override
	@Transactional
	public void tagMovies(Map<String, Set<Movie>> tagDefinitions) {
		// Builds a name-to-tag index from every tag row; Collectors.toMap throws
		// IllegalStateException if two rows share a name.
		Map<String, TagEntity> existingTags = StreamSupport.stream(tagRepository.findAll().spliterator(), false)
				.collect(Collectors.toMap(TagEntity::getName, t -> t));

		tagDefinitions.forEach((tagName, movieSet) -> {
			// An absent name gets a new tag row, which is also stored in the index; each map key
			// is visited once.
			TagEntity tagEntity = existingTags.computeIfAbsent(tagName, this::createTagEntity);

			// The check uses the Movie objects as passed, not the tag-link table, so their tag
			// lists decide which links get saved.
			movieSet.stream()
					.filter(m -> !m.hasTag(tagName))
					.forEach(movie -> {
						saveTagLink(TagLinkRepository.MEDIA_TYPE_MOVIE, movie.getId(), tagEntity.getTagId());
					});
		});
	}

	@Transactional
	public void saveTagLink(String mediaType, int mediaId, int tagId) {
		TagLinkEntity tle = new TagLinkEntity();
		tle.setMediaId(mediaId);
		tle.setMediaType(mediaType);
		tle.setTagId(tagId);
		tagLinkRepository.save(tle);
	}

	@Transactional
	public TagEntity getOrCreateTagEntity(String tagName) {
		if (StringUtils.isBlank(tagName)) {
			throw new IllegalArgumentException("needs a name: " + tagName);
		}

		// Queries by name through a JPA criteria specification; two or more rows with the name
		// throw rather than picking one.
		List<TagEntity> existing = tagRepository.findAll((tag, query, cb) -> cb.equal(tag.<String> get("name"), tagName));
		switch (existing.size()) {
			case 0:
				return createTagEntity(tagName);
			case 1:
				return existing.get(0);
			default:
				throw new IllegalStateException(existing.size() + " found for " + tagName);
		}
	}

	@Transactional
	public TagEntity createTagEntity(String tagName) {
		TagEntity newTag = new TagEntity();
		newTag.setName(tagName);
		// Returns the instance from save, whose tag id the callers write into link rows.
		return tagRepository.save(newTag);
	}

	@Override
	public List<IFileWrapper> getMovieShares() {
		return getShares("movies");
	}

	@Override
	public List<IFileWrapper> getTvShowShares() {
		return getShares("tvshows");
	}

	private List<IFileWrapper> getShares(String c) {
		// Share roots are path rows without a parent whose content column equals the given
		// category; for example, "movies" yields the top-level movie sources.
		List<PathEntity> res = em.createQuery("select p from PathEntity p where p.parent is null and p.strContent = '" + c + "'", PathEntity.class).getResultList();
		return res.stream()
				.map(pathEntity -> mapper.convert(pathEntity))
				.collect(Collectors.toList());
	}


}
