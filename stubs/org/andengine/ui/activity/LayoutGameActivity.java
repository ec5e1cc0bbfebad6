/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): a game activity
 * whose view comes from a layout holding the render view, which is handed the engine.
 */
package org.andengine.ui.activity;

import org.andengine.opengl.view.RenderSurfaceView;

public abstract class LayoutGameActivity extends BaseGameActivity {
	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onSetContentView() {
		setContentView(getLayoutID());
		((RenderSurfaceView) findViewById(getRenderSurfaceViewID())).setRenderer(getEngine());
	}
}
