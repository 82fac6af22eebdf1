package com.myapp.kodi.impl.andre;

import com.myapp.kodi.common.util.IFileWrapper;
import com.myapp.kodi.common.util.smb.SmbFileWrapper;
import com.myapp.kodi.common.util.smb.SmbToLocalFileMapper;

import java.io.File;

import jcifs.smb.NtlmPasswordAuthentication;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps the SMB URLs below one prefix (such as smb://nas/) to the local folder where that server's
 * shares are mounted (such as /mnt/nas/), and back.
 */
public class AndresSmbToLocalFileMapper implements SmbToLocalFileMapper {

	private final String smbPrefix;
	private final File localDir;

	public AndresSmbToLocalFileMapper(String smbPrefix, String localDir) {
		this.smbPrefix = StringUtils.appendIfMissing(smbPrefix, "/");
		this.localDir = new File(localDir).getAbsoluteFile();
	}

	@Override
	public File toLocalFile(IFileWrapper smbFile) {
		String url = smbFile.getURLAsString();
		if (!StringUtils.startsWithIgnoreCase(url, smbPrefix)) {
			throw new IllegalArgumentException(url + " is not below " + smbPrefix);
		}
		return new File(localDir, url.substring(smbPrefix.length()));
	}

	@Override
	public IFileWrapper toSmbFile(File file) {
		String relative = localDir.toPath().relativize(file.getAbsoluteFile().toPath()).toString();
		if (relative.startsWith("..")) {
			throw new IllegalArgumentException(file + " is not below " + localDir);
		}
		return new SmbFileWrapper(smbPrefix + relative.replace(File.separatorChar, '/'), NtlmPasswordAuthentication.ANONYMOUS);
	}
}
