package com.altelin.android.constants;

/**
 * This enum is to hold all the build names,
 * 
 * 
 */
public enum BuildName {

	/**
	 * Adding or reordering constants changes every later ordinal() value.
	 */
	OXFORD_FAZAR,
	
	BOOKDEN,
	
	GT,
	
	AAKASH,
	
	ACE,
	
	ACE_DLP,
	
	MED_RC,
	
	GATE_FORUM,
	
	GENERIC,
	
	ORIENT_BLACK_SWAN,
	
	NIIT,
	
	CENGAGE,
	
	MSG;
}
