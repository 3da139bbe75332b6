package com.brametix.entity;

/**
 * An entity backed by a file on disk.
 */
public interface IFileEntity {

	String getFilePath();
}
