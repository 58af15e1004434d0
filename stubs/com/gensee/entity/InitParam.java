/*
 * Stand-in for the Gensee live SDK: what a player needs to join a room.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam
{
	private String domain;
	private String number;
	private String nickName;
	private ServiceType serviceType;

	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	/** No server here checks the account, the passwords or the user id. */
	public void setLoginAccount(String loginAccount) { }
	public void setLoginPwd(String loginPwd) { }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public void setJoinPwd(String joinPwd) { }
	public void setUserId(long userId) { }
	public ServiceType getServiceType() { return serviceType; }
	public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }
}
