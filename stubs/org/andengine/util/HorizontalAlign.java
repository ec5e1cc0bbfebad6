/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): how lines of a text
 * line up.
 */
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
