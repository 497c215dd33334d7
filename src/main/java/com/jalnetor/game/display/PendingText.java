/*
 * A one-slot handoff: setPending always overwrites, clear and markFlagged act only when nothing is
 * pending, and consume returns the text once.
 */
package com.jalnetor.game.display;

public class PendingText {
	public boolean pending = false;
	public String pendingText = "";
	public boolean flag = false;
	
	/**
	 * Null when nothing is pending.
	 */
	public String consume() {
		String text = null;
		if (pending) {
			text = pendingText;
			pending = false;
		}
		
		return text;
	}
	
	public boolean getFlag() {
		return this.flag;
	}
	
	public void clear() {
		if (!pending) {
			flag = false;
			pendingText = "";
			pending = true;
		}
	}
	
	public void markFlagged() {
		if (!pending) {
			flag = true;
			pending = true;
		}
	}
	
	public void setPending(String text) {
		pendingText = text;
		pending = true;
	}
}
