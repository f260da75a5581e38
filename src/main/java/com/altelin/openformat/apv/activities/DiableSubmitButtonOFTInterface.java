package com.altelin.openformat.apv.activities;

/**
 * Told by SubmitDialog when it closes, so the exam screen can unselect its Submit button.
 */
public interface DiableSubmitButtonOFTInterface {
	void diableSubmitButtonOFT();
}
