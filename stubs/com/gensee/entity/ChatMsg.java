/*
 * Stand-in for the Gensee live SDK: one chat message.
 */
package com.gensee.entity;

public class ChatMsg
{
	private String content;
	private String richText;
	private String sender;
	private long senderId;
	private long chatId;
	private int senderRole;
	private long receiverId;

	/** The id of a message sent: no server here keeps it. */
	public void setId(String id) { }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getRichText() { return richText; }
	public void setRichText(String richText) { this.richText = richText; }
	public String getSender() { return sender; }
	public void setSender(String sender) { this.sender = sender; }
	public long getSenderId() { return senderId; }
	public long getChatId() { return chatId; }
	public int getSenderRole() { return senderRole; }
	/** Whom a private message goes to: a user's chat id. */
	public long getReceiverId() { return receiverId; }
	public void setReceiverId(long receiverId) { this.receiverId = receiverId; }
}
