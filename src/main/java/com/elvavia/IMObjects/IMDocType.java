package com.elvavia.IMObjects;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum IMDocType {
	/**
	 * Document code of a book
	 */
	BOOK_CODE,
	/**
	 * A docement of a book
	 */
	BOOK,
	/**
	 * A newspaper (document)
	 */
	NEWSPAPER,
	/**
	 * An article of a magazine
	 */
	MAG_ARTICLE,
	/**
	 * An book of type educational
	 */
	BOOK_EDUCATIONAL,
	/**
	 * A magazine document
	 */
	MAGAZINE
}
