/*
 * Stand-in for the WeChat share SDK (an outside service that can't be had here), with the members
 * the share screens call. It accepts each request of a registered app and keeps it in memory.
 */
package com.tencent.mm.sdk.openapi;

/** What a message carries. */
public interface IMediaObject {
}
