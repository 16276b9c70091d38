/*
 * Supplies an InternalCommandBase instance through a single get method.
 */
package com.velteza.remotehmifree;

public interface InternalCommandProvider {
    InternalCommandBase get();
}
