/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): keeps the sounds.
 */
package org.andengine.audio.sound;

public class SoundManager {
}
