package com.brametix.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * Common base of the stored entities. Two entities are equal when they are of the same class
 * and carry the same (non-null) document id.
 */
public abstract class AMEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String docId;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass() || docId == null) {
			return false;
		}
		return docId.equals(((AMEntity) obj).docId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(docId);
	}
}
