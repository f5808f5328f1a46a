/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.common.serialization;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns objects into bytes and back.
 */
public interface Serializator {
    byte[] serialize(Object instance) throws IOException;

    <T> T deserialize(InputStream stream, Class<T> type) throws IOException;
}
