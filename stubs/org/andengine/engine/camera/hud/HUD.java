/*
 * Stand-in for the AndEngine game engine (see Entity): a scene that stays over the camera.
 */
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
