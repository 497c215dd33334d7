package com.badlogic.gdx.backends.android;

/** Stand-in for the engine's Android configuration; g is one of its settings, kept as given. */
public class AndroidApplicationConfiguration {
	public int g;
}
