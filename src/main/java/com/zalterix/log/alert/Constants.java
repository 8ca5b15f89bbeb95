package com.zalterix.log.alert;

/**
 * Holds three RGB triples of alert colors as 0–255 components; of these, only the B set is read
 * here, by Alert2DrawView for its frame.
 */
public class Constants {
	
	public static final int alertRC = 0x33;
	public static final int alertGC = 0x33;
	public static final int alertBC = 0x33;
	
	public static final int alertR = 0x5B;
	public static final int alertG = 0x89;
	public static final int alertB = 0xFE;
	
	public static final int alertRB = 0xFF;
	public static final int alertGB = 0xFF;
	public static final int alertBB = 0xFF;
	
}
