/*
 * Holds one public text string, starting empty, read through getText.
 */
package com.jalnetor.game.display;

public class TextHolder {
	public String text = "";
	
	public String getText() {
		return this.text;
	}
}
