/*
 * Stand-in for the AndEngine game engine (see Entity): something run on every frame.
 */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
