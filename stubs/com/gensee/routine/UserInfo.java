/*
 * Stand-in for the Gensee live SDK: a user in the room.
 */
package com.gensee.routine;

public class UserInfo
{
	private final String name;
	private final long chatId;

	public UserInfo(String name, long chatId)
	{
		this.name = name;
		this.chatId = chatId;
	}

	public String getName() { return name; }
	public long getChatId() { return chatId; }
}
