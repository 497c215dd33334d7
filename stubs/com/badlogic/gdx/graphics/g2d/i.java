package com.badlogic.gdx.graphics.g2d;

/** Stand-in for an engine 2D batch that the game only constructs (nothing is drawn here). */
public class i {
}
