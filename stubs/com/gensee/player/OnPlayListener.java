/*
 * Stand-in for the Gensee live SDK: the room's events, as the server sends them to a player.
 */
package com.gensee.player;

import java.util.List;

import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

public interface OnPlayListener
{
	void onJoin(int result);
	void onLeave(int reason);
	void onErr(int errCode);
	void onReconnecting();
	void onCaching(boolean caching);
	void onDocSwitch(int docId, String docName);
	void onVideoBegin();
	void onVideoEnd();
	void onAudioLevel(int level);
	void onPublish(boolean publish);
	void onPageSize(int docId, int width, int height);
	void onSubject(String subject);
	void onRosterTotal(int total);
	void onPublicMsg(long userId, String msg);
	void onScreenStatus(boolean isScreen);
	void onUserJoin(UserInfo info);
	void onUserLeave(UserInfo info);
	void onUserUpdate(UserInfo info);
	void onFileShare(int cmd, String fileName, String fileUrl);
	void onFileShareDl(int cmd, String fileName, String fileUrl);
	void onGetUserInfo(UserInfo[] users);
	void onGotoPay(PayInfo info);
	void onIdcList(List<PingEntity> list);
	void onInvite(int type, boolean isOpen);
	void onLiveInfo(LiveInfo info);
	void onLiveText(String language, String text);
	void onLottery(int cmd, String info);
	void onRedBagTip(RewardResult result);
	void onRewordEnable(boolean enable, boolean receiveEnable);
	void onRollcall(int timeout);
	void onThirdVote(String url);
	void onVideoDataNotify();
	void onVideoSize(int width, int height, boolean isAs);
	void onCameraNotify(int status);
	void onMicNotify(int status);
	void onModuleFocus(int focus);
}
