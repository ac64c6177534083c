/*
 * A message's schema info as GeneratedMessageInfoFactory hands it out: the first commit's
 * ProtoMessageInfo.
 */
package app.glass;

public interface MessageInfo extends ProtoMessageInfo {
}
