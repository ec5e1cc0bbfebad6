/*
 * Stand-in for the AndEngine game engine (see Entity): what a TimerHandler calls.
 */
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
