/*
 * The two media kinds that the licence check receives along with the function.
 */
package com.brametix.model.type;

public enum MediaType {
	Movie, Adult
}
