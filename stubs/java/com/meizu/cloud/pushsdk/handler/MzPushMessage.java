// Stand-in for Meizu push (com.meizu.cloud.pushsdk): a notification message. The app reads none of
// its contents.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
