/*
 * Index starts at -1 and the active flag starts true.
 */
package com.jalnetor.game.player;

public class SelectionState {
	public int index = -1;
	public boolean active = true;
}
