// Stand-in for ChatKit written for this app: only the members the app calls.
package com.stfalcon.chatkit.commons.models;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();
}
