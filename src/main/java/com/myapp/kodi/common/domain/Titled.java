/*
 * Titled types supply title and plot, plus a 15-character padded title form.
 */
package com.myapp.kodi.common.domain;

import org.apache.commons.lang3.StringUtils;

public interface Titled {
	String getTitle();
	String getPlot();

	default String getTitleToString() {
		return StringUtils.rightPad(StringUtils.abbreviate(getTitle(), 15), 15);
	}
}
