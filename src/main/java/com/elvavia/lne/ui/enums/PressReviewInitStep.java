/*
 * The ordered states that an edition's setup passes through; it ends with the selection either
 * uploaded or failed.
 */
package com.elvavia.lne.ui.enums;

/**
 * The steps of a press review edition, from the choice of the edition to its uploaded selection.
 */
public enum PressReviewInitStep
{
	EDITION_CHOICE,
	INTERESTS_UNKNOWN,
	UPLOADING_INTERESTS,
	INTERESTS_UPLOADED,
	REMAKING_SELECTION,
	UPLOADING_SELECTION,
	SELECTION_UPLOADED,
	SELECTION_FAILED
}
