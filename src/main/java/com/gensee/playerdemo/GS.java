/*
 * Connects a JS page to a live-stream player: the jsmethod_ calls build a video view and a
 * document view inside a RelativeLayout placed over the page, join a room, and move, resize, show,
 * swap or fullscreen the two views. Player and chat events become JSON objects, most with a cmd
 * string and a numeric code from CODE, which go to JS through the static moduleContext.
 * jsmethod_playGS must run first, because it sets moduleContext, the layout params and the player
 * that the other methods use. jsmethod_close tears these down so that playGS can run again. Join
 * success reaches bJoinSuccess through mHandler, and bJoinSuccess gates sendMsg.
 */
package com.gensee.playerdemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.gensee.common.ServiceType;
import com.gensee.doc.OnDocViewEventListener;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.pdu.IGSDocView;
import com.gensee.player.OnChatListener;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GS extends UZModule implements OnPlayListener,OnKeyListener
{
	private static final String TAG = "GS";
	/** GS变量定义Start */
	private GSVideoView videoView;
	private GSDocViewGx docView;
	/**
	 * Passed unchanged into InitParam by initInitParam, since nothing in this class reassigns it.
	 */
	private ServiceType serviceType = ServiceType.ST_CASTLINE;
	private String joinPwd;
	private String domain;
	private String number;
	private String account;
	private String pwd;
	private String nickName;
	private long uid;
	/**
	 * vparam and dparam are built by playGS from vrect and drect. The _org pair holds what
	 * cancelFullscreen restores, and switchDV and setRect refresh it.
	 */
	private LayoutParams vparam,dparam,vparam_org,dparam_org;
	/**
	 * fixedOn and fixed are passed with the layout to insertViewToCurWindow in initModule.
	 */
	private String fixedOn = "";	
	private boolean fixed = true;
	private RelativeLayout mLayout;
	private Player mPlayer;
	private Intent serviceIntent;
	/**
	 * Set true only by mHandler after onJoin reports 6, and set false by onLeave and
	 * releasePlayer. sendMsg sends nothing while it is false.
	 */
	private boolean bJoinSuccess = false;
	/**
	 * Time in milliseconds of the previous click on the video view, compared against 300 to detect
	 * a double click.
	 */
	private long lasttime = 0;
	/**
	 * Also picks which view jsmethod_fullscreen enlarges: true enlarges the video, false enlarges
	 * the document.
	 */
	private boolean vdouble = false; //视频图像化，true:视频图像
	private boolean switchFlag = false; //双视图切换标记 false:双视图不能切换 true:双视图可以切换
	/**
	 * A value above 0 shows the views and anything else hides them. It is read when initModule
	 * builds the views and again in changeVisible.
	 */
	private int isShow = 0;
	/** GS变量定义End */
	private JSONObject ret = new JSONObject();
	public GS(UZWebView webView)
	{
		super(webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void jsmethod_preview(UZModuleContext mc)
	{
	}

	/**
	 * 功能：JS调用接口
	 * 返回：无
	 * 参数：<br>
	 * domain：域名
	 * <br>room：房间id
	 * <br>account：邮箱登录帐号
	 * <br>accountPwd：邮箱登录密码
	 * <br>joinPwd：口令
	 * <br>nickName：昵称
	 * <br>uid:用户Id
	 * <br>switchFlag:双视图切换标记
	 * <br>isShow:大于0代表可见，其他代表隐藏
	 * <br>vrect：{//videoView尺寸位置
	 * <br>x：坐标x，整形
	 * <br>y：坐标y，整形
	 * <br>h：高，整形
	 * <br>w：宽，整形
	 * <br>} 
	 * <br>drect：{//docView尺寸位置
	 * <br>x：坐标x，整形
	 * <br>y：坐标y，整形
	 * <br>h：高，整形
	 * <br>w：宽，整形
	 * <br>} 
	 * 回调：<br>
	 * cmd：onMute，message：是否禁止群聊消息，code：62<br>
	 * cmd：onChatPublish，message：是否关闭群聊功能（移动端互动）<br>
	 * cmd：onReconnection，与服务器连接断开，正在重新连接<br>
	 * cmd：onRoomMute，message：禁用所有人发言，code：63<br>
	 * cmd：onChatWithPublic，message：收到群聊消息，code：60<br>
	 */
	public void jsmethod_playGS(UZModuleContext mc)
	{           	 
		// A second playGS while the layout exists does nothing; close sets mLayout back to null.
		if (mLayout == null)
		{
			vdouble = false;
			WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();//保持屏幕常亮
			attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			mContext.getWindow().setAttributes(attrs);
			// moduleContext is static, so from here on every calljs and openCallBack answers
			// through this call's context, shared by all GS instances.
			moduleContext = mc;
			domain = mc.optString("domain");
			number = mc.optString("room");
			account = mc.optString("account");
			pwd = mc.optString("accountPwd");
			nickName = mc.optString("nickName");
			joinPwd = mc.optString("joinPwd");
			switchFlag = mc.optBoolean("switchFlag"); //双视图切换标记
			isShow = mc.optInt("isShow");
			int vx = 0, vy = 0, vw = 0, vh = 0, dx = 0, dy = 0,dw = 0,dh = 0;
			// A missing key or rect, or a uid that is no number, stops the block at that point.
			// Values not yet read stay 0 and fixedOn/fixed keep their defaults, so a bad drect
			// also leaves vrect at 0.
			try
			{
				// Both rects must contain all four of x, y, w and h. Because drect is read first,
				// a missing drect value also leaves every vrect value at 0.
				uid = Long.parseLong(moduleContext.optString("uid"));
				dx = UZUtility.dipToPix(mc.optJSONObject("drect").getInt("x"));
				dy = UZUtility.dipToPix(mc.optJSONObject("drect").getInt("y"));
				dw = UZUtility.dipToPix(mc.optJSONObject("drect").getInt("w"));
				dh = UZUtility.dipToPix(mc.optJSONObject("drect").getInt("h"));
				vx = UZUtility.dipToPix(mc.optJSONObject("vrect").getInt("x"));
				vy = UZUtility.dipToPix(mc.optJSONObject("vrect").getInt("y"));
				vw = UZUtility.dipToPix(mc.optJSONObject("vrect").getInt("w"));
				vh = UZUtility.dipToPix(mc.optJSONObject("vrect").getInt("h"));
				fixedOn = moduleContext.optString("fixedOn");
                fixed = moduleContext.optBoolean("fixed");
			}
			catch (Exception e)
			{
			}
			// A width of 0 becomes LayoutParams.MATCH_PARENT, so an omitted width fills the
			// parent. The fallback below therefore only fires on a zero height. For
			// example, w=0 and h=300 gives a full-width, 300px-high view.
			if(vw == 0)vw = LayoutParams.MATCH_PARENT; //整屏宽度
			if(dw == 0)dw = LayoutParams.MATCH_PARENT; //整屏宽度
			
			//尺寸容错
			{
				// Example: with w and h both omitted, vw first becomes MATCH_PARENT, then vh == 0
				// triggers this fallback and the view ends up 200 by 200.
				if(vw == 0 || vh == 0)
				{
					vw = 200;
					vh = 200;
				}
				if(dw == 0 || dh == 0)
				{
					dw = 500;
					dh = 200;
				}
			}
			
			// The margins place each view at its x and y inside mLayout.
			vparam = new LayoutParams(vw, vh);
			dparam = new LayoutParams(dw, dh);
			vparam.topMargin = vy;
			vparam.leftMargin = vx;
			dparam.topMargin = dy;
			dparam.leftMargin = dx;
			// Assignment copies the reference, so vparam_org and vparam are the same LayoutParams
			// object until switchDV or setRect replaces the _org value.
			vparam_org = vparam;
			dparam_org = dparam;			
			// The log service starts before the views and the join, so stopLogService in close or
			// on a kick-out has an intent to stop.
			startLogService();
			initWidget();
		}
	}          

	/**
	 * 功能：JS调用放大视频接口
	 * 返回：无
	 * 参数：无
	 * 回调：无
	 */
	public void jsmethod_fullscreen(UZModuleContext mc)
	{
		// Requests landscape, hides the status bar, and gives one view the display's width and
		// height as they are read at this moment.
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();//全屏
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mContext.getWindow().setAttributes(attrs);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// temp has no margins, so the enlarged view starts at the top-left of mLayout.
		LayoutParams temp = new LayoutParams(
				 wm.getDefaultDisplay().getWidth(),
                 wm.getDefaultDisplay().getHeight());
		// The other view is only made invisible and keeps its layout params.
		if(vdouble)
		{ 
			videoView.setLayoutParams(temp);
			docView.setVisibility(View.INVISIBLE);
		}
		else
		{
			docView.setLayoutParams(temp);
			videoView.setVisibility(View.INVISIBLE);			
		}
	}            
	/**
	 * 功能：JS调用取消放大视频接口
	 * 返回：无
	 * 参数：无
	 * 回调：无
	 */
	public void jsmethod_cancelFullscreen(UZModuleContext mc)
	{
		// Undoes jsmethod_fullscreen: portrait is requested and the full-screen flag is cleared.
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();//取消全屏
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		mContext.getWindow().setAttributes(attrs);
		// The places and sizes from before fullscreen come back, and both views show.
		videoView.setLayoutParams(vparam_org);
		docView.setLayoutParams(dparam_org);
		videoView.setVisibility(View.VISIBLE);
		docView.setVisibility(View.VISIBLE);
	}                         
	/**
	 * 功能：JS调用视频图像化切换接口<br>
	 * 返回：<br>
	 * 参数：无<br>
	 * 回调：<br>cmd：switchDV，message：是否图像化true or false
	 */
	public void jsmethod_switchDV(UZModuleContext mc)
	{
		// JS receives isVideo with the new value before any swap takes place.
		vdouble = !vdouble;
		ret = new JSONObject();
		try {
			ret.put("cmd", "switchDV");
			ret.put("isVideo", vdouble);
		} catch (JSONException e1) {
		}
		calljs();
		
		// With switchFlag on, the two views trade places and sizes. For example, video at 0,0
		// 400x300 and document at 0,300 full-width x 500 become the reverse, and the swapped
		// params become the new restore target for cancelFullscreen.
		if(switchFlag)//双视图可以切换
		{
			LayoutParams temp = (LayoutParams) videoView.getLayoutParams();
			videoView.setLayoutParams(docView.getLayoutParams());
			docView.setLayoutParams(temp);
			vparam_org = (LayoutParams) videoView.getLayoutParams();
			dparam_org = (LayoutParams) docView.getLayoutParams();
			// vfront alternates which view is raised. initModule sets it true, so the first swap
			// raises the document view.
			if(vfront)
			{
				docView.bringToFront();
				
			}
			else
			{
				videoView.bringToFront();
			}
			vfront = !vfront;
		}
	}   
	/**
	 * 功能：JS调用视频和文档的显示隐藏接口
	 * 返回：无
	 * 参数：<br>
	 * type:显示或隐藏的组件   video为视频，其它值为文档
	 * <br>isShow:是否显示 int类型  0代表隐藏，大于0代表显示
	 * 回调：无
	 */
	public void jsmethod_changeVisible(UZModuleContext mc)
	{
		String type = mc.optString("type");
		isShow  = mc.optInt("isShow");
		// The comparison ignores case, so "VIDEO" also targets the video view.
		if(type.equalsIgnoreCase("video"))
		{
			videoView.setVisibility(isShow>0?View.VISIBLE:View.INVISIBLE);
		}
		else
		{
			docView.setVisibility(isShow>0?View.VISIBLE:View.INVISIBLE);
		}
	}
   
	/**
	 * 功能：JS调用重设视频或文档尺寸位置接口
	 * 返回：<br>
	 * 参数：
	 * <br>type:重设尺寸位置的对象 以video结尾为视频，其它值为文档
	 * <br>rect：{//videoView或docView尺寸位置
	 * <br>x：坐标x，整形
	 * <br>y：坐标y，整形
	 * <br>h：高，整形
	 * <br>w：宽，整形
	 * <br>} 
	 */
	public void jsmethod_setRect(UZModuleContext mc)
	{
		// All four rect values must be present. type defaults to "video" but is replaced by the
		// passed type once the rect parses.
		int x=0,y=0,w=0,h=0;
		String type = "video";
		try
		{
			x =UZUtility.dipToPix( mc.optJSONObject("rect").getInt("x"));
			y =UZUtility.dipToPix( mc.optJSONObject("rect").getInt("y"));
			w =UZUtility.dipToPix( mc.optJSONObject("rect").getInt("w"));
			h =UZUtility.dipToPix( mc.optJSONObject("rect").getInt("h"));
			type = mc.optString("type");
		} catch (Exception e)
		{
			// A rect that lacks a value leaves both views as they are.
			return;
		}
		LayoutParams params = new LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		// endsWith is case-sensitive. For example, "mainvideo" moves the video view, while "Video"
		// moves the document view.
		if(type.endsWith("video"))	    		 
	    	videoView.setLayoutParams(params);
	    else
	    	docView.setLayoutParams(params);
		// Both restore params are re-read, so a later cancelFullscreen brings back this new rect
		// rather than the one from playGS.
		vparam_org = (LayoutParams) videoView.getLayoutParams();
		dparam_org = (LayoutParams) docView.getLayoutParams();
	} 
	
	/**
	 * 功能：JS调用聊天接口，chatId为0时发送公聊消息，否则发送私聊消息
	 * 返回：<br>
	 * 参数：
	 * <br>chatId:默认0
	 * <br>content:信息内容
	 * <br>richtext:富文本内容
	 * 回调：<br>cmd：sendmsg，sendMsgStatus：1==消息发送成功（仅在发送成功时回调）<br>
	 * content：消息内容<br>
	 * richtext：富文本内容<br>
	 * nickName：用户昵称
	 */
	public void jsmethod_sendMsg(UZModuleContext mc)
	{
		ChatMsg msg = new ChatMsg();
		msg.setContent(mc.optString("content"));
		msg.setRichText(mc.optString("richtext"));
		// Each message gets a new random UUID string as its id.
		msg.setId(UUID.randomUUID().toString()); 
		int chatId = mc.optInt("chatId");  
		boolean result = false;
		// Before join success, or after the player is released, result stays false and JS gets no
		// callback.
		if (mPlayer != null && bJoinSuccess)
		{

			// A chatId of 0, which is also the value optInt gives for a missing key, sends to
			// everyone. Any other value becomes the receiver of a private message.
			if (chatId == 0)
			{
				result = mPlayer.chatToPublic(msg, null);
			}
			else
			{
				msg.setReceiverId(chatId);
				result = mPlayer.chatToPersion(msg, null);
			}
		}   
		if (result)
		{
		    ret = new JSONObject();
			try {
				ret.put("cmd", "sendmsg");
				ret.put("sendMsgStatus","1");
				ret.put("richtext", mc.optString("richtext"));
				ret.put("content", mc.optString("content"));
				ret.put("nickName", nickName);
			} catch (JSONException e) {
			}
			calljs();
		}
	}
	/**
	 * 功能：JS调用关闭直播间接口
	 * 返回：无
	 * 参数：无
	 * 回调：无
	 */
	public void jsmethod_close(UZModuleContext mc)
	{
		// The screen may sleep again once the room is closed.
		WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
		// Clearing FLAG_KEEP_SCREEN_ON undoes the flag set in playGS.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mContext.getWindow().setAttributes(attrs);
		if (mLayout != null)
		{
			removeViewFromCurWindow(mLayout);
			// Resetting mLayout is what lets a later playGS build everything again.
			mLayout = null;
		}
		stopLogService();
		// The player is released last, after its views have left the window.
		releasePlayer();
	}
	public void initWidget()
	{
		// The Player must exist before initModule hands it the views and chat listener.
		// initInitParam then starts the join with it.
		mPlayer = new Player();
		initModule();
		initInitParam();
	}
	
	private void initModule()
	{
		// The layout is focusable in touch mode and requests focus at the end of initModule, so
		// that key events reach onKey.
		mLayout = new RelativeLayout(mContext);
		mLayout.setFocusableInTouchMode(true);
		mLayout.setOnKeyListener(this);
		// These params fill the parent and are used for the whole layout when it is inserted into
		// the window. vparam and dparam only place the two views inside it.
		LayoutParams videoParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		docView = new GSDocViewGx(mContext);
		videoView = new GSVideoView(mContext);
		mPlayer.setOnChatListener(chatListener);
		mPlayer.setGSDocViewGx(docView);
		mPlayer.setGSVideoView(videoView);
		// The video view is added first, so the document view is drawn above it until a
		// bringToFront call changes the order.
		mLayout.addView(videoView, vparam);
		mLayout.addView(docView, dparam);
		
		docView.setVisibility(isShow>0?View.VISIBLE:View.INVISIBLE);
		videoView.setVisibility(isShow>0?View.VISIBLE:View.INVISIBLE);
		// Dragging moves the video view around the screen, kept below the document area and inside
		// the screen.
		videoView.setOnTouchListener(new OnTouchListener() {
			// The finger's last place on the screen.
			int lastX = 0; 
			int lastY = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Screen size is read on every event, so the clamps follow rotation.
				int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;  
				int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;  
				switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    lastX = (int) event.getRawX();  
                    lastY = (int) event.getRawY();  
                    break;  
                case MotionEvent.ACTION_MOVE:  
                    // dx and dy are how far the finger went on the screen since the last event.
                    int dx = (int) event.getRawX() - lastX;  
                    int dy = (int) event.getRawY() - lastY;  
                    int left = v.getLeft() + dx;  
                    int top = v.getTop() + dy;  
                    int right = v.getRight() + dx;  
                    int bottom = v.getBottom() + dy;  
                    // The clamps run left, top, right, bottom in this order. When the document
                    // bottom and the screen bottom conflict, the bottom clamp runs last and wins.
                    if (left < 0) {  
                        left = 0;  
                        right = left + v.getWidth();  
                    }  
                    // 视频不能拖到文档区域之上
                    if (top < (dparam.topMargin + dparam.height)) {  
                        top = dparam.topMargin + dparam.height;  
                        bottom = top + v.getHeight();  
                    }  
                    if (right > screenWidth) {  
                        right = screenWidth;  
                        left = right - v.getWidth();  
                    }  
                    if (bottom > screenHeight) {  
                        bottom = screenHeight;  
                        top = bottom - v.getHeight();  
                    }  
                    v.layout(left, top, right, bottom);  
          
                    Log.i("@@@@@@", "position" + left + ", " + top + ", " + right + ", " + bottom);  
                    lastX = (int) event.getRawX();  
                    lastY = (int) event.getRawY();  
                    break;  
          
                case MotionEvent.ACTION_UP:  
                    break;             
            }

			// Returning false leaves each event to the view as well, so a tap reaches its click
			// listener; the view still gets every move.
			return false;
			}
		});
		videoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Two clicks less than 300 ms apart count as a double click. lasttime is updated
				// on every click, so a third quick click counts again.
				if(System.currentTimeMillis() - lasttime < 300)
				{
					// vdouble is set true so that fullscreen enlarges the video.
					vdouble = true;
					System.out.println("videoView doubleclick");
					mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
					//横屏 
					if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						jsmethod_fullscreen(moduleContext);
					}
					else
					{
						jsmethod_cancelFullscreen(moduleContext);
					}
				}
				lasttime = System.currentTimeMillis();
			}
		});
		docView.setOnDocViewClickedListener(new OnDocViewEventListener() {
			
			@Override
			public boolean onSingleClicked(IGSDocView docView) {
				// A single tap on the document swaps the views only while the configuration is
				// portrait.
				if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				jsmethod_switchDV(moduleContext);
				return false;
			}
			
			@Override
			public boolean onEndHDirection(IGSDocView docView, int arg1, int arg2) {
				return false;
			}
			
			@Override
			public boolean onDoubleClicked(IGSDocView docView) {
				// vdouble is set false so that fullscreen enlarges the document; the rest of the
				// toggle matches the video double click.
				vdouble = false;
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
				//横屏 
				if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					jsmethod_fullscreen(moduleContext);
				}
				else
				{
					jsmethod_cancelFullscreen(moduleContext);
				}
				return false;
			}
		});
		
		vfront = true;
		// The layout is attached with the fixedOn and fixed values read in playGS.
		insertViewToCurWindow(mLayout, videoParams, fixedOn, fixed);
		mLayout.requestFocus();
	}
	
	private boolean vfront = false; //视频置顶标记
	/**
	 * Builds the join parameters from the fields read in playGS. An empty domain or room only
	 * shows a toast, and no join is attempted.
	 */
	public void initInitParam()
	{
		if (!"".equals(domain) && !"".equals(number))
		{

			InitParam initParam = new InitParam();
			initParam.setDomain(domain);
			initParam.setNumber(number);
			initParam.setLoginAccount(account);
			initParam.setLoginPwd(pwd);
			initParam.setNickName(nickName);
			initParam.setJoinPwd(joinPwd);
			// The user id sent is uid plus 1000000000. For example, uid 25 becomes 1000000025, and
			// a uid that failed to parse gives 1000000000.
			initParam.setUserId(uid+1000000000);
			initParam.setServiceType(serviceType);

			// Sends JS a {type, msg} object instead of the cmd and code form used by the player
			// events.
			openCallBack("system", "正在玩命加入...");  
			initPlayer(initParam);
		}
		else
		{
			toastMsg("域名和编号都不能为空");
		}
	}
	/**
	 * 初始化播放组件，开始加入
	 * 
	 * @param initParam
	 *            初始化数据
	 */
	public void initPlayer(InitParam initParam)
	{
		// This module is the OnPlayListener, so the join results and all later player events
		// arrive in the methods below.
		mPlayer.join(moduleContext.getContext(), initParam, this);
	}
	
	@Override
	public void onJoin(int result)
	{
		String msg = null;
		switch (result)
		{
		// For unlisted results, msgcode is left as the last event set it, and only msg carries the
		// raw result.
		default:
			msg = "加入返回错误" + result;
			break;
		case 6:
			msg = "加入成功";
			msgcode = CODE.JOIN_OK;
			// bJoinSuccess is set through the handler, so it changes on the looper of the thread
			// that created this module.
			mHandler.sendEmptyMessage(HANDLER.SUCCESSJOIN);
			break;
		case 7:
			msg = "正在加入";
			msgcode = CODE.JOIN_CONNECTING;
			break;
		case 8:
			msg = "连接失败";
			msgcode = CODE.JOIN_CONNECT_FAILED;
			break;	
		case 10:
			msg = "连接服务器失败";
			msgcode = CODE.JOIN_RTMP_FAILED;
			break;		
		case 11:
			msg = "直播还未开始";
			msgcode = CODE.JOIN_TOO_EARLY;
			break;	
		case 12:
			msg = "人数已满";
			msgcode = CODE.JOIN_LICENSE;
			break;	
		}		
		ret = new JSONObject();
		try {
			ret.put("cmd", "onJoin");
			ret.put("msg", msg);
			ret.put("code", msgcode);
		} catch (JSONException e) {
		}
		calljs();
	}
	/**
	 * Last code sent to JS, shared by onJoin, onLeave and onErr.
	 */
	private int msgcode = 0;  //消息代码	
	@Override
	public void onReconnecting()
	{
		GenseeLog.d(TAG, "onReconnecting");
		ret = new JSONObject();
		try {
			ret.put("cmd", "onReconnecting");
			ret.put("msg", "断线重连");
			ret.put("code", CODE.SYSTEM_RECONNECTING);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		calljs();
	}
	
	@Override
	public void onLeave(int reason)
	{
		bJoinSuccess = false;
		String msg = null;
		switch (reason)
		{
		case 2:
			msg = "您已被踢出直播间";
			msgcode = CODE.LEAVE_KICKOUT;
			mHandler.sendEmptyMessage(HANDLER.SUCCESSLEAVE);
			break;
		case 3:
			msg = "连接超时，您已经退出直播间";
			msgcode = CODE.LEAVE_TIMEOUT;
			break;
		case 1:
			msg = "您已经退出直播间";
			msgcode = CODE.LEAVE_NORMAL;
			break;
		case 4:
			msg = "直播已经停止";
			msgcode = CODE.LEAVE_CLOSE;
			break;
		case 5:
			msg = "您已退出直播间，请检查网络、直播间等状态";
			msgcode = CODE.LEAVE_UNKNOWN;
			break;
		}
		// Reasons outside 1 to 5 leave msg null, so JS is not told.
		if(msg != null)
		{
			ret = new JSONObject();
			try {
				ret.put("cmd", "onLeave");
				ret.put("msg", msg);
				ret.put("code", msgcode);
			} catch (JSONException e) {
			}
			calljs();	
		} 
	}
	@Override
	public void onCaching(boolean caching)
	{
		ret = new JSONObject();
		try {
			ret.put("cmd", "onCaching");
			ret.put("msg", caching?"正在缓冲":"缓冲完成");
			ret.put("code", CODE.SYSTEM_CACHING);
		} catch (JSONException e) {
		}
		calljs();		
	}
	
	@Override
	public void onDocSwitch(int docId, String docName)
	{
		ret = new JSONObject();
		try {
			ret.put("cmd", "onDocSwitch");
			// msg joins the id and the name. For example, docId 3 with name "intro" gives
			// "3_intro".
			ret.put("msg", docId + "_" + docName);
			ret.put("code", CODE.SYSTEM_DOCSWITCH);
		} catch (JSONException e) {
		}
		calljs();		
	}
	
	@Override
	public void onVideoBegin()
	{
		GenseeLog.d(TAG, "onVideoBegin");
		ret = new JSONObject();
		try {
			ret.put("cmd", "onVideoBegin");
			ret.put("msg", "视频开始");
			ret.put("code", CODE.SYSTEM_VIDEOBEGIN);
		} catch (JSONException e) {
		}
		calljs();	
	}
	@Override
	public void onVideoEnd()
	{
		GenseeLog.d(TAG, "onVideoEnd");
		ret = new JSONObject();
		try {
			ret.put("cmd", "onVideoEnd");
			ret.put("msg", "视频结束");
			ret.put("code", CODE.SYSTEM_VIDEOEND);
		} catch (JSONException e) {
		}
		calljs();	
	}
	@Override
	public void onAudioLevel(int level)
	{		
		
	}
	@Override
	public void onErr(int errCode)
	{
		String msg = null;
		switch (errCode)
		{
		case -100:
			msg = "域名domain不正确";
			msgcode = CODE.ERR_DOMAIN;
			break;
		case -101:
			msg = "请求超时，稍后重试";
			msgcode = CODE.ERR_TIME_OUT;
			break;
		case -103:
			msg = "站点不可用，请联系客服或相关人员";
			msgcode = CODE.ERR_SITE_UNUSED;
			break;
		case -104:
			msg = "网络不可用，请检查网络连接正常后再试";
			msgcode = CODE.ERR_UN_NET;
			break;
		case -106:
			msg = "service  错误，请确认是webcast还是training";
			msgcode = CODE.ERR_SERVICE;
			break;
		case -107:
			msg = "initparam参数不全";
			msgcode = CODE.ERR_PARAM;
			break;
		case -108:
			msg = "第三方认证失败";
			msgcode = CODE.ERR_AUTHORITY;
			break;
		case 0:
			msg = "编号不存在";
			msgcode = CODE.ERR_NUMBER_UNEXIST;
			break;
		case 4:
			msg = "口令错误";
			msgcode = CODE.ERR_TOKEN;
			break;
		case 5:
			msg = "站点登录帐号或登录密码错误";
			msgcode = CODE.ERR_LOGIN;
			break;
		default:
			msg = "错误：errCode = " + errCode;
			break;
		}
		if(msg != null)
		{
			ret = new JSONObject();
			try {
				ret.put("cmd", "onErr");
				ret.put("msg", msg);
				ret.put("code", msgcode);
			} catch (JSONException e) {
			}
			calljs();	
		} 
	}
    /**
     * 退回桌面
     */
    public void exit()
    {
    	// Sends the app to the background by starting the home-category activity.
    	Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
    	mHomeIntent.addCategory(Intent.CATEGORY_HOME); 
    	mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	startActivity(mHomeIntent);
    }
    private void releasePlayer()
	{
		// Does nothing when there is no player, so calling close twice is harmless.
		if (mPlayer != null)
		{
            // The player leaves before it is released, whether it is joining, joined or left,
            // and it is released once.
            mPlayer.leave();
			mPlayer.release(moduleContext.getContext());
            bJoinSuccess = false;
            mPlayer = null;
		}
	}
	
	private void toastMsg(String toast)
	{
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
	private void startLogService()
	{
		// The intent is kept so stopLogService can stop the same service.
		serviceIntent = new Intent(moduleContext.getContext(), LogCatService.class);
		moduleContext.getContext().startService(serviceIntent);
	}
	private void stopLogService()
	{
		// stopLogService does nothing if startLogService never ran.
		if (serviceIntent != null)
			moduleContext.getContext().stopService(serviceIntent);
	}
	/**
	 * 监听是否在直播
	 */
	@Override
	public void onPublish(boolean publish)
	{
		// The live or paused state is shown as a toast and also sent to JS.
		toastMsg(publish?"直播（上课）中":"直播暂停（下课）");
		ret = new JSONObject();
		try {
			ret.put("cmd", "onPublish");
			ret.put("msg", publish?"直播（上课）中":"直播暂停（下课）");
			ret.put("code", CODE.SYSTEM_PUBLISH);
		} catch (JSONException e) {
		}
		calljs();
	}
	@Override
	public void onPageSize(int docId, int width, int height)
	{
		ret = new JSONObject();
		try {
			ret.put("cmd", "onPageSize");
			// msg is the document id, width and height joined by underscores. For example, doc 2
			// at 800 by 600 gives "2_800_600".
			ret.put("msg",  docId + "_" + width+"_"+height);
			ret.put("code", CODE.SYSTEM_PAGESIZE);
		} catch (JSONException e) {
		}
		calljs();
	}
	@Override
	public void onSubject(String subject) {
		GenseeLog.d(TAG, "onSubject subject = "+subject);
		ret = new JSONObject();
		try {
			ret.put("cmd", "onSubject");
			ret.put("msg", subject);
			ret.put("code", CODE.SYSTEM_SUBJECT);
		} catch (JSONException e) {
		}
		calljs();
	}
	@Override
	public void onRosterTotal(int total) {
		GenseeLog.d(TAG, "onRosterTotal total = "+total);
		ret = new JSONObject();
		try {
			ret.put("cmd", "onRosterTotal");
			// msg here is a number, not a string.
			ret.put("msg", total);
			ret.put("code", CODE.SYSTEM_ROSTERTOTAL);
		} catch (JSONException e) {
		}
		calljs();
	}
	@Override
	public void onPublicMsg(long userId, String msg) {
		ret = new JSONObject();
		try {
			ret.put("cmd", "onPublicMsg");
			ret.put("msg", "系统广播消息:"+userId+"_"+msg);
			ret.put("code", CODE.SYSTEM_PUBLICMSG);
		} catch (JSONException e) {
		}
		calljs();
		
	}
	  /**
	   * Sends the current shared ret to JS. Before playGS sets moduleContext, events are dropped.
	   */
	  private void calljs()
	    {
	        if (moduleContext != null) {

	        	moduleContext.success(ret, false);
	        }
	    }
	  public static UZModuleContext moduleContext;  
	    private void openCallBack(String type,Object msg) {
	        
	        JSONObject ret = new JSONObject();
	        try {
	        	ret.put("type", type);
	            ret.put("msg", msg);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        if (moduleContext != null) {
	        	moduleContext.success(ret, false);
	        }
	    }
	     @Override
	     public boolean onKey(View v, int keyCode, KeyEvent event) {
	    	 // Back leaves fullscreen. The method returns true for every key, so each key event
	    	 // delivered to the layout is consumed here.
	    	 if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    		 jsmethod_cancelFullscreen(moduleContext);
	    	 }
	    	 System.out.println("onkey");
	    	 
	    	 
	            return true;
	     }
	     @SuppressLint("HandlerLeak")
	     private Handler mHandler = new Handler()
		 {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case HANDLER.SUCCESSJOIN:
					bJoinSuccess = true;
					break;
				case HANDLER.SUCCESSLEAVE:
					stopLogService();
					break;
				}
				super.handleMessage(msg);
			}
		};
		/**
		 * Message ids for mHandler. This class sends only SUCCESSJOIN and SUCCESSLEAVE, and the
		 * handler acts only on those two.
		 */
		interface HANDLER
		{
			int USERINCREASE = 1;
			int USERDECREASE = 2;
			int USERUPDATE = 3;
			int SUCCESSJOIN = 4;
			int SUCCESSLEAVE = 5;
			int CACHING = 6;
			int CACHING_END = 7;
			int RECONNECTING = 8;
		}
		/**
		 * Codes sent to JS in the code field, grouped by tens: join 10–15, user 20–22, leave
		 * 30–34, error 40–49, system 50–59 and chat 60–63.
		 */
		interface CODE
		{
			//接收消息回调码
			int CHAT_PUBLIC = 60; //收到群聊消息
			int CHAT_PRIVATE = 61; //收到私聊消息
			int CHAT_MUTE = 62; //是否禁止群聊消息（举手发言）
			int CHAT_ROOMMUTE = 63; //禁用所有人发言
						
			int USER_JOIN = 20; //收到移动端用户进入
			int USER_LEAVE = 21; //移动端用户离开
			int USER_UPDATE = 22; //移动端用户相关信息更新	
			
			int LEAVE_NORMAL = 30; //正常退出直播间
			int LEAVE_KICKOUT = 31; //您已被踢出直播间
			int LEAVE_TIMEOUT = 32; //连接超时，您已经退出直播间
			int LEAVE_CLOSE = 33; //直播已经停止
			int LEAVE_UNKNOWN = 34; //未知原因离开
			
			int SYSTEM_RECONNECTING = 50; //断线重连
			int SYSTEM_DOCSWITCH = 51; //文档切换
			int SYSTEM_VIDEOBEGIN = 52; //视频开始
			int SYSTEM_VIDEOEND = 53; //视频结束
			int SYSTEM_PUBLISH = 54; //直播开始或直播停止
			int SYSTEM_PAGESIZE = 55;	//文档大小变化
			int SYSTEM_SUBJECT = 56; //标题变更
			int SYSTEM_PUBLICMSG = 57; //系统广播消息
			int SYSTEM_CACHING = 58; //正在缓冲
			int SYSTEM_ROSTERTOTAL = 59; //此时间点直播间的总人数变化
			
			int ERR_DOMAIN = 40;  //域名不正确
			int ERR_TIME_OUT = 41;  //请求超时，稍后重试
			int ERR_SITE_UNUSED = 42;  //站点不可用，请联系客服或相关人员
			int ERR_UN_NET = 43;  //网络不可用，请检查网络连接正常后再试
			int ERR_SERVICE = 44;  //service 错误，请确认是webcast还是training
			int ERR_PARAM = 45;  //initparam参数不全
			int ERR_AUTHORITY = 46;  //第三方认证失败
			int ERR_NUMBER_UNEXIST = 47;  //编号不存在
			int ERR_TOKEN = 48;  //口令错误
			int ERR_LOGIN = 49;  //站点登录帐号或登录密码错误
			
			int JOIN_OK = 10;  //加入成功
			int JOIN_CONNECTING = 11;  //正在加入
			int JOIN_CONNECT_FAILED = 12;  //连接失败
			int JOIN_RTMP_FAILED = 13;  //连接服务器失败
			int JOIN_TOO_EARLY = 14;  //直播还未开始
			int JOIN_LICENSE = 15;  //人数已满
		}
		@Override
		public void onFileShare(int arg0, String arg1, String arg2) {
			
		}
		@Override
		public void onFileShareDl(int arg0, String arg1, String arg2) {
			
		}
		@Override
		public void onGetUserInfo(UserInfo[] arg0) {
			
		}
		@Override
		public void onGotoPay(PayInfo arg0) {
			
		}
		@Override
		public void onIdcList(List<PingEntity> arg0) {
			
		}
		@Override
		public void onInvite(int arg0, boolean arg1) {
			
		}
		@Override
		public void onLiveInfo(LiveInfo arg0) {
			
		}
		@Override
		public void onLiveText(String arg0, String arg1) {
			
		}
		@Override
		public void onLottery(int arg0, String arg1) {
			
		}
		@Override
		public void onRedBagTip(RewardResult result)
		{
			
		}
		@Override
		public void onRewordEnable(boolean arg0, boolean arg1) {
			
		}
		@Override
		public void onRollcall(int arg0) {
			
		}
		@Override
		public void onScreenStatus(boolean isScreen)
		{
			// Sent as cmd screenStatus with the boolean under isDesktop, and without a code.
			ret = new JSONObject();
			try {
				ret.put("cmd", "screenStatus");
				ret.put("isDesktop", isScreen);
			} catch (JSONException e) {
			}
			calljs();
		}
		@Override
		public void onThirdVote(String arg0) {
			
		}
		@Override
		public void onUserJoin(UserInfo info) {
			// Join, leave and update share one shape: the user's name, chatId and a USER_ code.
			ret = new JSONObject();
			try {
				ret.put("cmd", "didUserJoin");
				ret.put("nickName", info.getName());
				ret.put("chatId",info.getChatId());
				ret.put("code", CODE.USER_JOIN);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			calljs();
		}
		@Override
		public void onUserLeave(UserInfo info) {
			ret = new JSONObject();
			try {
				ret.put("cmd", "didUserLeave");
				ret.put("nickName", info.getName());
				ret.put("chatId",info.getChatId());
				ret.put("code", CODE.USER_LEAVE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			calljs();
		}
		@Override
		public void onUserUpdate(UserInfo info) {
			ret = new JSONObject();
			try {
				ret.put("cmd", "didUserUpdate");
				ret.put("nickName", info.getName());
				ret.put("chatId",info.getChatId());
				ret.put("code", CODE.USER_UPDATE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			calljs();
		}
		/**
		 * Chat events from the Player. onChatWithPublic builds its own JSONObject, while the other
		 * forwarding methods overwrite the shared ret.
		 */
		OnChatListener chatListener = new OnChatListener()
		{
			@Override
			public void onChatWithPublic(ChatMsg msg)
			{
				// A local object is used here, so this reply does not go through ret or calljs.
				JSONObject ret = new JSONObject();
				try {
					ret.put("type", "public");
					ret.put("senderId", msg.getSenderId());
					ret.put("nickName", msg.getSender());
					ret.put("content", msg.getContent());
					ret.put("richtext", msg.getRichText());
					ret.put("chatId",msg.getChatId());
					ret.put("role",msg.getSenderRole());
					ret.put("cmd","onChatWithPublic");
					ret.put("code", CODE.CHAT_PUBLIC);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(moduleContext != null)
				moduleContext.success(ret,false);
			}

			@Override
			public void onChatWithPerson(ChatMsg msg)
			{
				// Private messages are only printed and are not forwarded to JS.
				System.out.println(msg);
			}

			@Override
			public void onChatcensor(String senderid, String reason)
			{
				System.out.println(senderid);
				System.out.println(reason);
			}

			@Override
			public void onMute(boolean isMute)
			{
				ret = new JSONObject();
				try {
					ret.put("cmd", "onMute");
					ret.put("msg", isMute?"禁止聊天":"允许聊天");
					ret.put("code", CODE.CHAT_MUTE);
				} catch (JSONException e) {
				}
				calljs();
			}

			@Override
			public void onPublish(boolean isPublish)
			{
				ret = new JSONObject();
				try {
					// Reported as onChatPublish with the boolean as msg and no code.
					ret.put("cmd", "onChatPublish");
					ret.put("msg", isPublish);
				} catch (JSONException e) {
				}
				calljs();
			}

			@Override
			public void onReconnection()
			{
				ret = new JSONObject();
				try {
					ret.put("cmd", "onReconnection");
				} catch (JSONException e) {
				}
				calljs();
			}

			@Override
			public void onRoomMute(boolean isMute)
			{
				ret = new JSONObject();
				try {
					ret.put("cmd", "onRoomMute");
					ret.put("msg", isMute);
					ret.put("code", CODE.CHAT_ROOMMUTE);
				} catch (JSONException e) {
				}
				calljs();
			}
		};
		/**
		 * This and the following player events are received but left empty.
		 */
		@Override
		public void onVideoDataNotify() {
			
		}
		@Override
		public void onVideoSize(int arg0, int arg1, boolean arg2) {
			
		}
		@Override
		public void onCameraNotify(int arg0) {
			
		}
		@Override
		public void onMicNotify(int arg0) {
			
		}
		@Override
		public void onModuleFocus(int arg0) {
			
		}
}
