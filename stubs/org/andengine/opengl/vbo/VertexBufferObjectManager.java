/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): nothing is drawn, so
 * there are no buffers to keep.
 */
package org.andengine.opengl.vbo;

/**
 * Holds nothing here, unlike AndEngine's buffer manager.
 */
public class VertexBufferObjectManager {
}
