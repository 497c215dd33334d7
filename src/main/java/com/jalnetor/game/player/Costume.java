package com.jalnetor.game.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One default name per part list. The constructor and update both set dirty, and nothing in this
 * class clears it.
 */
public class Costume {
	 public boolean dirty = false;
	 public ArrayList<String> hairNames;
	 public ArrayList<String> bodyNames;
	 public ArrayList<String> headNames;
	 public ArrayList<String> eyeNames;
	 public ArrayList<String> shirtNames;
	 public ArrayList<String> shortsNames;
	 public float[] skinColor;
	 public float[] hairColor;
	 public float[] tint;
	 public float[] outlineColor;
	 public float[] accentColor;
	 public Map<String, float[]> textures;

	public Costume() {
		this.hairNames = new ArrayList<String>();
		this.hairNames.add("HeadTopMDjokHair");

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

		this.skinColor = new float[]{0.7f, 0.0f, 0.0f};
		this.hairColor = new float[]{0.0f, 0.0f, 0.8f};
		this.tint = new float[]{1.0f, 1.0f, 1.0f};
		this.outlineColor = new float[]{0.7f, 0.65f, 0.2f};
		this.accentColor = new float[]{1.0F, 0.0F, 0.0F};
		this.textures = new HashMap<String, float[]>();
		this.dirty = true;
	}
	
	/**
	 * An empty name list keeps the current list, so no part can be set to none. Colours and
	 * textures are always replaced, even by null. Every argument is kept by reference, not copied.
	 * A null list throws NullPointerException.
	 */
	public void update(ArrayList<String> hairNames, float[] skinColor, float[] hairColor, float[] tint, float[] outlineColor, ArrayList<String> bodyNames,
			ArrayList<String> headNames, ArrayList<String> eyeNames, ArrayList<String> shirtNames, ArrayList<String> shortsNames, float[] accentColor,
			Map<String, float[]> textures) {
		
		if (hairNames.size() > 0)
			this.hairNames = hairNames;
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
		this.skinColor = skinColor;
		this.hairColor = hairColor;
		this.tint = tint;
		this.outlineColor = outlineColor;
		this.accentColor = accentColor;
		this.textures = textures;
		this.dirty = true;
	}
}
