/*
 * Gives the schema info of the message classes it supports (protobuf's MessageInfoFactory, which
 * the library keeps package-private).
 */
package app.glass;

public interface MessageInfoFactory {
    boolean isSupported(Class<?> messageType);

    MessageInfo messageInfoFor(Class<?> messageType);
}
