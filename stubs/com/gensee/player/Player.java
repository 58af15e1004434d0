/*
 * Stand-in for the Gensee live SDK: the player that joins a live room. There is no server
 * here: a join with complete parameters succeeds, one without fails with -107, and the room's
 * other events come to the listener only from whoever plays the server's part.
 */
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public class Player
{
	/** onJoin: joined. onLeave: left by the user. onErr: incomplete parameters. */
	static final int JOIN_OK = 6;
	static final int LEAVE_NORMAL = 1;
	static final int ERR_PARAM = -107;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPlayListener listener;
	private boolean joined;

	/** No server sends chat, pages or pictures here, so there is nothing to hand these. */
	public void setOnChatListener(OnChatListener listener)
	{
	}

	public void setGSDocViewGx(GSDocViewGx view)
	{
	}

	public void setGSVideoView(GSVideoView view)
	{
	}

	/**
	 * Answers later, on the main thread, as the SDK does once the server has replied; a player
	 * released before then gets no answer.
	 */
	public void join(Context context, final InitParam param, final OnPlayListener listener)
	{
		this.listener = listener;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (Player.this.listener != listener)
					return;
				if (empty(param.getDomain()) || empty(param.getNumber())
						|| empty(param.getNickName()) || param.getServiceType() == null)
				{
					listener.onErr(ERR_PARAM);
					return;
				}
				joined = true;
				listener.onJoin(JOIN_OK);
			}
		});
	}

	private static boolean empty(String s)
	{
		return s == null || s.length() == 0;
	}

	public void leave()
	{
		if (joined)
		{
			joined = false;
			if (listener != null)
				listener.onLeave(LEAVE_NORMAL);
		}
	}

	public void release(Context context)
	{
		joined = false;
		listener = null;
	}

	public boolean chatToPublic(ChatMsg msg, Object callback)
	{
		return joined;
	}

	/** A private message needs its receiver. */
	public boolean chatToPersion(ChatMsg msg, Object callback)
	{
		return joined && msg.getReceiverId() != 0;
	}
}
