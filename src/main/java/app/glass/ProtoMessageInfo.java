/*
 * Describes a protobuf message type: its default instance, its syntax, and whether it uses the
 * message-set wire format.
 */
package app.glass;

import com.google.protobuf.MessageLite;
import com.google.protobuf.ProtoSyntax;

public interface ProtoMessageInfo {

    MessageLite getDefaultInstance();

    ProtoSyntax getSyntax();

    boolean isMessageSetWireFormat();
}
