/*
 * Holds a player's appearance as lists of part names and colour triples, with extraColors mapping
 * further names to colours. The constructor fills one default name per list and fixed colours;
 * update swaps in new values. dirty is raised by both, and nothing in this class clears it.
 */
package com.jalnetor.game.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Costume {
	 public boolean dirty = false;
	 public ArrayList<String> headTopNames;
	 public ArrayList<String> bodyNames;
	 public ArrayList<String> headNames;
	 public ArrayList<String> eyeNames;
	 public ArrayList<String> shirtNames;
	 public ArrayList<String> shortsNames;
	 /**
	  * Each colour is a three-float array; the defaults keep every component between 0 and 1.
	  */
	 public float[] shirtColor;
	 public float[] shortsColor;
	 public float[] shoesColor;
	 public float[] skinColor;
	 public float[] eyeColor;
	 public Map<String, float[]> extraColors;

	public Costume() {
		this.headTopNames = new ArrayList<String>();
		this.headTopNames.add("HeadTopMDjokHair");

		this.bodyNames = new ArrayList<String>();
		this.bodyNames.add("BodyGuy");

		this.headNames = new ArrayList<String>();
		this.headNames.add("PlayerHeadGuy");

		this.eyeNames = new ArrayList<String>();
		this.eyeNames.add("PlayerEyeGuy");

		this.shirtNames = new ArrayList<String>();
		this.shirtNames.add("TopWearShirt");

		this.shortsNames = new ArrayList<String>();
		this.shortsNames.add("LegWearShorts");

		this.shirtColor = new float[]{0.7f, 0.0f, 0.0f};
		this.shortsColor = new float[]{0.0f, 0.0f, 0.8f};
		this.shoesColor = new float[]{1.0f, 1.0f, 1.0f};
		this.skinColor = new float[]{0.7f, 0.65f, 0.2f};
		this.eyeColor = new float[]{1.0F, 0.0F, 0.0F};
		// Starts empty, so a fresh costume has no extra colours.
		this.extraColors = new HashMap<String, float[]>();
		this.dirty = true;
	}
	
	/**
	 * An empty name list keeps the current list, so no part can be set to none. Colours, extra
	 * colours included, are always replaced, even by null. Every argument is kept by reference, not
	 * copied.
	 * A null list throws NullPointerException.
	 */
	public void update(ArrayList<String> headTopNames, float[] shirtColor, float[] shortsColor, float[] shoesColor, float[] skinColor, ArrayList<String> bodyNames,
			ArrayList<String> headNames, ArrayList<String> eyeNames, ArrayList<String> shirtNames, ArrayList<String> shortsNames, float[] eyeColor,
			Map<String, float[]> extraColors) {
		
		// A null list throws partway, after the lists checked before it have already been
		// replaced.
		if (headTopNames.size() > 0)
			this.headTopNames = headTopNames;
		if (bodyNames.size() > 0)
			this.bodyNames = bodyNames;
		if (headNames.size() > 0)
			this.headNames = headNames;
		if (eyeNames.size() > 0)
			this.eyeNames = eyeNames;
		if (shirtNames.size() > 0)
			this.shirtNames = shirtNames;
		if (shortsNames.size() > 0)
			this.shortsNames = shortsNames;
		// Colour arrays are stored as given, whatever their length.
		this.shirtColor = shirtColor;
		this.shortsColor = shortsColor;
		this.shoesColor = shoesColor;
		this.skinColor = skinColor;
		this.eyeColor = eyeColor;
		this.extraColors = extraColors;
		// Raised even when every list was empty and the colours are the same arrays as before.
		this.dirty = true;
	}
}
