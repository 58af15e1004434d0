/*
 * Stand-in for the Gensee live SDK: one chat message.
 */
package com.gensee.entity;

public class ChatMsg
{
	private String id;
	private String content;
	private String richText;
	private String sender;
	private long senderId;
	private long chatId;
	private int senderRole;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getRichText() { return richText; }
	public void setRichText(String richText) { this.richText = richText; }
	public String getSender() { return sender; }
	public void setSender(String sender) { this.sender = sender; }
	public long getSenderId() { return senderId; }
	public void setSenderId(long senderId) { this.senderId = senderId; }
	public long getChatId() { return chatId; }
	public void setChatId(long chatId) { this.chatId = chatId; }
	public int getSenderRole() { return senderRole; }
	public void setSenderRole(int senderRole) { this.senderRole = senderRole; }
}
