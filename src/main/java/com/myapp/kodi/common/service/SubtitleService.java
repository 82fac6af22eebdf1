/*
 * Finds videos lacking English-usable subtitles. A file counts as subtitled if a sibling subtitle
 * file shares its name, or else if avconv, run on the file's local mapping, lists a subtitle
 * stream tagged English. getEnglishVideosWithoutSubs runs this check on each video's first file in
 * a parallel stream and logs progress counts.
 */
package com.myapp.kodi.common.service;

import com.myapp.kodi.common.domain.Video;
import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.common.util.smb.SmbToLocalFileMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SubtitleService {

    private static final Logger logger  = Logger.getLogger(SubtitleService.class);
    
    private final SmbToLocalFileMapper fileMapper;

    @Autowired
    public SubtitleService(SmbToLocalFileMapper fileMapper) {
    	this.fileMapper = fileMapper;
    }

	/**
	 * A path with no extension returns false before any directory listing or avconv run; sibling
	 * files are checked first because avconv starts a process.
	 */
	public boolean hasLocalSubtitle(IFileWrapper file) {
		final String filePath = file.getPath();
		final String filePathWithoutExt = StringUtils.stripFilenameExtension(filePath);
        if (filePathWithoutExt.equals(filePath)) {
            logger.warn("filename without extension!? " + filePath);
            return false;
        }

        if (hasEquallyNamedSubtitleFile(file)) {
        	logger.debug("found equally named subtitle for:   " + filePath);
        	return true;
        }
        
        if (hasEmbeddedSubtitleStream(file)) return true;
        
        if (logger.isTraceEnabled()) logger.trace("No subtitles found for " + filePath);
        return false;
	}
    
    private boolean hasEquallyNamedSubtitleFile(IFileWrapper file) {
		final String filePath = file.getPath();
		final String filePathWithoutExt = StringUtils.stripFilenameExtension(filePath);

		// Matches by substring on the path with its extension stripped, so "/m/Film.mkv" matches
		// "/m/Film.en.srt".
		List<IFileWrapper> siblings = file.getParentWrapped().listFiles();
    	return siblings.stream().anyMatch(s -> {
    		
    		final String sPath = s.getPath();
    		
    		// skip original:
    		if (sPath.equalsIgnoreCase(filePath)) return false;
    		
    		// check sibling path contains the video's name (case insensitive):
    		if (!sPath.toLowerCase().contains(filePathWithoutExt.toLowerCase())) return false;
    		
    		String ext = StringUtils.getFilenameExtension(sPath);
    		if (ext == null) {
                logger.warn("filename without extension!? " + sPath);
                return false;
    		}

            // Only these five extensions count, compared in lower case.
            switch(ext.toLowerCase()) {
			case "sub": return true;
			case "srt": return true;
			case "sbv": return true;
			case "lrc": return true;
			case "mpsub": return true;
			default: return false;
            } // switch
        });    	
    }
    
    private boolean hasEmbeddedSubtitleStream(IFileWrapper file) {
        // avconv runs on a local file, so the wrapped file is mapped to the local file system
        // first.
        File fsFile = fileMapper.toLocalFile(file);

        BufferedReader r = null;
        try {
			// Runs in the file's directory with just its name; error output is merged so avconv's
			// stream listing is read from the same reader.
			Process avconv = new ProcessBuilder()
					.directory(fsFile.getParentFile())
					.command("avconv", "-i", fsFile.getName())
            		.redirectErrorStream(true)
            		.start();
			r = new BufferedReader(new InputStreamReader(avconv.getInputStream()));
			String line;
        	while ((line = r.readLine()) != null) {
        		if (logger.isTraceEnabled()) logger.trace(line);
        		line = line.toLowerCase();
        		// A line matches when it names a stream and a subtitle and holds "en" or "eng" as
        		// a whole word, e.g. "stream #0:2(eng): subtitle: subrip".
        		if (line.contains("stream")
        		&& line.contains("subtitle")
        		&& line.matches(".*\\ben(|g|lisc?h)\\b.*")) {
        			logger.debug("found embedded subtitles in: " + file.getName() + " - " + line);
        			return true;
        		}
        	}
			// Reached only when no line matched, since a match returns from inside the loop.
			avconv.waitFor();
		} catch (Exception e) {
			// Any failure, including an interrupted wait, is rethrown with the local path as
			// message.
			throw new RuntimeException(fsFile.getAbsolutePath(), e);
		} finally {
			if (r != null) try { r.close(); } catch (IOException e) {}
		}

        return false;
	}

	/**
	 * Counters are atomic because the filter runs on several threads; the result keeps only videos
	 * whose first file has no subtitle.
	 */
	public <V extends Video> List<V> getEnglishVideosWithoutSubs(Collection<V> englishVideos) {

        LocalDateTime start = LocalDateTime.now();
        AtomicInteger checked = new AtomicInteger();
        AtomicInteger haveSubs = new AtomicInteger();
        AtomicInteger noSubs = new AtomicInteger();

        List<V> withoutSubtitles = englishVideos.parallelStream()
            .filter(e -> {
                Optional<IFileWrapper> optional = e.getFirstSmbFile();
                // Videos without any file are left out of the result and counted in none of the
                // counters.
                if (!optional.isPresent()) {
                    logger.warn("every FileConnected instance should have a file: " + e);
                    return false;
                }
                IFileWrapper file = optional.get();

                boolean hasNoSubtitle = !hasLocalSubtitle(file);
                if (hasNoSubtitle) noSubs.incrementAndGet();
                else haveSubs.incrementAndGet();

                // Logs progress after every 100th check, e.g. 250 videos log at 100 and 200, then
                // once more at the end.
                if (checked.incrementAndGet() % 100 == 0) {
                    logStats(Duration.between(start, LocalDateTime.now()).toMillis(), englishVideos.size(), haveSubs, noSubs, checked);
                }

                return hasNoSubtitle;
            })
            .collect(Collectors.toList());

		logStats(Duration.between(start, LocalDateTime.now()).toMillis(), englishVideos.size(), haveSubs, noSubs, checked);
		return withoutSubtitles;
	}
	
	/**
	 * Integer division gives the speed, e.g. 5000 ms over 250 processed is 20 ms/element.
	 */
	private void logStats(long durationMillis, int elementCount, Number have, Number haveNot, Number processed) {
       // nothing processed (e.g. empty input): avoid division by zero
       long milliPerElement = processed.intValue() == 0 ? 0 : durationMillis / processed.intValue();

       logger.info("Filtered " + elementCount + " elements in " + durationMillis + " ms. " 
           			+ processed + " were processed, " + have + " elements had subs, " + haveNot + " didn't. speed " + milliPerElement + " ms/element");
   }

}
