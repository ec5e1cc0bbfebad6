/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): how often a buffer
 * changes.
 */
package org.andengine.opengl.vbo;

public enum DrawType {
	STATIC, DYNAMIC, STREAM
}
