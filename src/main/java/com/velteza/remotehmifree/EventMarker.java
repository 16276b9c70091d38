package com.velteza.remotehmifree;

/**
 * Marker type with no methods; implementing it adds no behavior.
 */
public interface EventMarker {
	// This interface defines no methods.

}
