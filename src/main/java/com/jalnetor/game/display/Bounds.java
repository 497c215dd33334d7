/*
 * Holds a min and max value plus a visibility flag.
 */
package com.jalnetor.game.display;

public class Bounds {
	 public float min;
	 public float max;
	 public boolean visible;
}
