/*
 * Stand-in for the Gensee live SDK: the room's chat events.
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;

public interface OnChatListener
{
	void onChatWithPublic(ChatMsg msg);

	void onChatWithPerson(ChatMsg msg);

	void onChatcensor(String senderId, String reason);

	void onMute(boolean isMute);

	void onPublish(boolean isPublish);

	void onReconnection();

	void onRoomMute(boolean isMute);
}
