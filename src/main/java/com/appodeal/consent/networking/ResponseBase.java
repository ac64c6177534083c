/*
 * Empty abstract type with no members or behaviour of its own.
 */
package com.appodeal.consent.networking;

public abstract class ResponseBase {
}
