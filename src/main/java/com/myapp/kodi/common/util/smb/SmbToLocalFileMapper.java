/*
 * Declares conversion between an SMB file wrapper and a local File, in both directions.
 */
package com.myapp.kodi.common.util.smb;

import com.myapp.kodi.common.util.IFileWrapper;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public interface SmbToLocalFileMapper {

	File toLocalFile(IFileWrapper smbFile);

	IFileWrapper toSmbFile(File file);

}
