/*
 * A plain data holder for one MOVIE_FILE row: path, name parts, media type, editable facts, length
 * and thumbnail, each with a getter and setter and no checks. Equality and hash code come from the
 * document id inherited from AMEntity, which getFileUUID also returns.
 */
package com.brametix.entity;

/**
 * A video file of the library. The file UUID is the document id.
 */
public class MovieFileEntity extends AMEntity implements IFileEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept exactly as given. MovieFileDB looks movies up by this exact string.
	 */
	private String filePath;
	private String fileName;
	private String fileFullName;
	private String fileExt;
	private String mediaType;
	private String title;
	/**
	 * Part number and release date are plain strings, and no format is checked here.
	 */
	private String partNo;
	private String releasedDate;
	private String subTitle;
	/**
	 * An Integer, so it is null until set. Code that unboxes it, such as an int JDBC parameter,
	 * needs a value.
	 */
	private Integer videoLengthFile;
	/**
	 * Encoded image bytes held by reference: the getter and setter share the array with the caller
	 * instead of copying it.
	 */
	private byte[] thumb;

	public String getFileUUID() {
		return getDocId();
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** File name without extension. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** File name with extension. */
	public String getFileFullName() {
		return fileFullName;
	}

	public void setFileFullName(String fileFullName) {
		this.fileFullName = fileFullName;
	}

	/** Extension without the dot. */
	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/** Name of a {@link com.brametix.model.type.MediaType}. */
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public String getReleasedDate() {
		return releasedDate;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	/** Name of a {@link com.brametix.model.type.SubTitleType}. */
	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/** Video length in seconds. */
	public Integer getVideoLengthFile() {
		return videoLengthFile;
	}

	public void setVideoLengthFile(Integer videoLengthFile) {
		this.videoLengthFile = videoLengthFile;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}
}
