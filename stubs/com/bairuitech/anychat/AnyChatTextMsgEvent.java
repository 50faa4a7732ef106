package com.bairuitech.anychat;

/** Stand-in for AnyChat's text message event (video SDK, not served); see AnyChatCoreSDK. */
public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message);
}
