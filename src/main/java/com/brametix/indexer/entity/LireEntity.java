package com.brametix.indexer.entity;

import com.brametix.entity.AMEntity;

/**
 * An image-search hit: the video file it was found in.
 */
public class LireEntity extends AMEntity {

	private static final long serialVersionUID = 1L;

	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
