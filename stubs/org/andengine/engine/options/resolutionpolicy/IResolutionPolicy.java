/*
 * Stand-in for the AndEngine game engine (see org.andengine.entity.Entity): how the view is
 * sized.
 */
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
