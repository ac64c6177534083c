/*
 * Writer interface whose append methods return a writer for chaining and may throw IOException.
 */
package app.glass;

import java.io.IOException;

public interface StructuredWriter {

    StructuredWriter appendBoolean(boolean arg0) throws IOException;

    StructuredWriter appendString(String arg0) throws IOException;
}
