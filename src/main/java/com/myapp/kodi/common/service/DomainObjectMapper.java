package com.myapp.kodi.common.service;

import static com.myapp.kodi.common.service.KodiService.UNPARSEABLE_INT_VALUE;

import com.myapp.kodi.common.domain.Episode;
import com.myapp.kodi.common.domain.Movie;
import com.myapp.kodi.common.domain.Tag;
import com.myapp.kodi.common.domain.TvShow;
import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.common.util.sftp.SftpConnectionManager;
import com.myapp.kodi.common.util.sftp.SftpFileWrapper;
import com.myapp.kodi.common.util.smb.SmbFileWrapper;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.EpisodeEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.FileEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.MovieEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.PathEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.TagEntity;
import com.myapp.kodi.impl.kodi_MyVideos99.entities.TvShowEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jcifs.smb.NtlmPasswordAuthentication;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class DomainObjectMapper {
	
	/**
	 * Not required, so it may stay null when no such bean exists; it is passed on as-is to every
	 * SFTP wrapper.
	 */
	@Autowired(required=false)
	private SftpConnectionManager sftpConnectionManager;
	
    /**
     * Non-numeric or missing year and runtime become UNPARSEABLE_INT_VALUE (-333), so callers can
     * tell them apart from real values.
     */
    public Movie convert(MovieEntity me) {
    	Integer year = parseIntegerIfPossible(me.getReleaseYear());
    	Integer runtimeSec = parseIntegerIfPossible(me.getRuntimeSeconds());
    	List<IFileWrapper> smbFiles = convert(me.getFile());
    	List<Tag> tags = me.getTags().stream().map(this::convert).collect(Collectors.toList());

    	Movie movie = new Movie(me.getIdMovie());
    	movie.setTitle(me.getTitle());
    	movie.setPlot(me.getPlot());
    	movie.setReleaseYear(year == null ? UNPARSEABLE_INT_VALUE : year);
    	movie.setImdbId(me.getImdbId());
    	movie.setSmbFiles(smbFiles);
    	movie.setRuntimeSeconds(runtimeSec == null ? UNPARSEABLE_INT_VALUE : runtimeSec);
    	movie.setOriginalTitle(me.getOriginalTitle());
    	movie.setTags(tags);
    	return movie;
    }
    
    /**
     * Leaves the show unset; the TvShow conversion links each episode by adding it to the show.
     */
    private Episode convert(EpisodeEntity ee) {
    	Integer season = parseIntegerIfPossible(ee.getSeason());
    	Integer episodeNr = parseIntegerIfPossible(ee.getEpisode());
    	List<IFileWrapper> smbFiles = convert(ee.getFile());
    	
    	Episode episode = new Episode(ee.getIdEpisode());
    	episode.setTitle(ee.getTitle());
    	episode.setSeason(season == null ? UNPARSEABLE_INT_VALUE : season);
    	episode.setEpisodeNr(episodeNr == null ? UNPARSEABLE_INT_VALUE : episodeNr);
    	episode.setSmbFiles(smbFiles);
    	episode.setPlot(ee.getPlot());
    	return episode;
    }

	public TvShow convert(TvShowEntity tve) {
		Integer year = parseIntegerIfPossible(tve.getFirstAired());
    	TvShow show = new TvShow(tve.getIdShow());
    	show.setTitle(tve.getTitle());
    	show.setPlot(tve.getPlot());
    	show.setFirstAired(year == null ? UNPARSEABLE_INT_VALUE : year);
    	// Each episode is converted and attached in stream order, one addEpisode call per episode
    	// entity.
    	tve.getEpisodes().stream().map(this::convert).forEach(show::addEpisode);
		return show;
	}

    /**
     * Returns null, not an exception, when the trimmed path has neither scheme, so callers must
     * check for null.
     */
    public IFileWrapper convert(PathEntity pathEntity) {
        String strPath = StringUtils.trimToEmpty(pathEntity.getStrPath());
        if (!StringUtils.startsWithIgnoreCase(strPath, "smb://") && !StringUtils.startsWithIgnoreCase(strPath, "sftp://") ) return null;
        return createFileWrapper(strPath);
    }
    
    private static final Pattern STACKED_PATHS_PATTERN =  Pattern.compile("(?ix) ( (?:smb|sftp):// .*? ) \\s* (?=( $ | , \\s* (?:smb|sftp):// ))");
	/**
	 * Returns an empty list for a missing entity or blank filename.
	 */
	private List<IFileWrapper> convert(FileEntity fileEntity) {
    	if (fileEntity == null) return Collections.emptyList();
		String strFilename = fileEntity.getStrFilename();
		if (StringUtils.isBlank(strFilename)) return Collections.emptyList();
		if (StringUtils.startsWithIgnoreCase(strFilename, "stack://")) {
    		// stacked paths (multiple videos in 1 "file"), comma-separated after the "stack://" prefix
    		Matcher m = STACKED_PATHS_PATTERN.matcher(strFilename);
    		if (!m.find()) throw new RuntimeException("stack but not containing paths: " + strFilename);
    		List<IFileWrapper> list = new LinkedList<>();
    		do {
    			String smbPath = m.group(1);
				list.add(createFileWrapper(smbPath));
    		} while (m.find());
    		return Collections.unmodifiableList(list);
    	}
		String strPath = fileEntity.getPath().getStrPath();
        if (!strPath.endsWith("/")) strPath += "/";
        strPath += strFilename;
        IFileWrapper singleFile = createFileWrapper(strPath);
        return Collections.singletonList(singleFile);
	}

	public Tag convert(TagEntity tag) {
        Tag t = new Tag(tag.getTagId());
        t.setName(tag.getName());
        return t;
    }

    /**
     * isNumeric accepts digits only, so signs, spaces, decimals, null and "" give null. A digit
     * string beyond int range throws NumberFormatException.
     */
    private static Integer parseIntegerIfPossible(String intString) {
        return StringUtils.isNumeric(intString) ? Integer.valueOf(intString) : null;
    }

	/**
	 * The prefix match here ignores case, and any other scheme throws.
	 */
	public IFileWrapper createFileWrapper(String url) {
		// SMB wrappers are built with jcifs anonymous credentials.
		if (StringUtils.startsWithIgnoreCase(url, "smb://")) return new SmbFileWrapper(url, NtlmPasswordAuthentication.ANONYMOUS);
		else if (StringUtils.startsWithIgnoreCase(url, "sftp://")) return new SftpFileWrapper(sftpConnectionManager, url);
    	throw new UnsupportedOperationException("unknown file type: '" + url + "'");
	}

}
