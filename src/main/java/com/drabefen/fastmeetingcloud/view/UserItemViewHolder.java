/*
 * Builds and refreshes one row of a meeting attendee list. The row shows a role icon, a styled
 * nickname, and main-speaker, microphone and camera buttons, and it sends taps on those buttons to
 * session, audio and video models. The constructor inflates the layout, looks up the views, binds
 * the user and then installs listeners. setUserAndView can be called again later to rebind the
 * same views. Audio and video button state depends on the shown user, on the session's local user
 * talk permission and on meeting-wide flags.
 */
package com.drabefen.fastmeetingcloud.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.dialog.ApplyMainDialog;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.util.UserAction;
import com.drabefen.manager.util.DensityUtil;
import com.drabefen.manager.util.MeetingStateUtil;
import com.drabefen.manager.util.ColorUtil;
import com.drabefen.manager.model.AudioModel;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.MeetingUser;
import com.drabefen.manager.model.SessionManager;
import com.drabefen.manager.model.VideoModel;
import com.wbtech.ums.a_2;

public class UserItemViewHolder implements View.OnClickListener {
	
	private static final String TAG = UserItemViewHolder.class.getSimpleName();
	
	private View rootView;
	private Context context;
	
	private MeetingUser user;
	private boolean isHideVideoAndAudioImg;
	
	// views
	ImageView roleImageView;
	ImageView mainImageView;
	TextView userNameTextView;
	ImageView audioImageView;
	ImageView videoImageView;

	/**
	 * Order matters: findView must run before setUserAndView because binding writes to the view
	 * fields, and listeners are attached once, after the first bind.
	 */
	public UserItemViewHolder(Context context, MeetingUser user, ViewGroup viewGroup,boolean isHideVideoAndAudioImg) {
		this.context = context;
		this.isHideVideoAndAudioImg = isHideVideoAndAudioImg;

		// Inflated with attachToRoot false, so the parent only supplies layout params; the caller
		// must add getRootView() to a container itself.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.fsmeeting_item_user, viewGroup, false);
		
		findView(rootView);
		
		setUserAndView(user);
		
		initListeners();

	}
	
	private void findView(View rootView) {
		roleImageView = (ImageView) rootView.findViewById(R.id.iv_role);
		videoImageView = (ImageView) rootView.findViewById(R.id.iv_video);
		audioImageView = (ImageView) rootView.findViewById(R.id.iv_audio);
		mainImageView = (ImageView) rootView.findViewById(R.id.iv_main);
		userNameTextView = (TextView) rootView.findViewById(R.id.tv_username);
	}
	
	public View getRootView() {
		return rootView;
	}
	
	private void initListeners() {
		videoImageView.setOnClickListener(this);
		audioImageView.setOnClickListener(this);
		mainImageView.setOnClickListener(this);
	}
	
	/**
	 * The hide flag is fixed at construction, so when it is set the main, audio and video views
	 * are never updated and keep their layout defaults.
	 */
	public void setUserAndView(MeetingUser user) {
		this.user = user;
		setUserNameViewState();
		setRoleViewState();
		if (!isHideVideoAndAudioImg) {
			setMainSpeakViewState();
			setAudioViewState();
			setVideoViewState();
		}
	}
	
	// 设置昵称文本状态
	private void setUserNameViewState() {

		String userName = user.getNickName();

		// The nickname length is captured before the local mark is appended, so the spans can
		// split the two parts. For a 3-character nickname, the user colour covers 0–3 and the
		// gray, smaller spans cover 3 to the end, including the space. For a remote user totalLen
		// equals nameLen and the last two spans are empty.
		int nameLen = userName.length();
		if (user.isLocalUser()) {
			userName += " " + context.getString(R.string.local_user_mark);
		}

		int totalLen = userName.length();

		SpannableString userNameSs = new SpannableString(userName);

		int userNameTextColor = getUserNameTextColor();

		int selectedReBorderColor = ColorUtil.getColor(R.color.textColorGray_8);

		// AbsoluteSizeSpan(int) takes pixels, so the 10dp size is converted for the device density
		// first.
		int textSize=DensityUtil.dp2px(context,10);
		userNameSs.setSpan(new ForegroundColorSpan(userNameTextColor), 0, nameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		userNameSs.setSpan(new ForegroundColorSpan(selectedReBorderColor), nameLen, totalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userNameSs.setSpan(new AbsoluteSizeSpan(textSize), nameLen, totalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userNameTextView.setText(userNameSs);
	}

	private int getUserNameTextColor() {
		// Speakers get the speak colour; hosts and everyone else get the same colour resource.
		return user.isSpeaker() ? ColorUtil.getColor(R.color.attend_speak_color)
				: (user.isHost() ? ColorUtil.getColor(R.color.textcolor_28282d) : ColorUtil.getColor(R.color.textcolor_28282d));
	}

	// 设置角色view的状态
	private void setRoleViewState() {
		int roleDrawableRes = getRoleDrawableId();
		// A result of 0 means no role icon. INVISIBLE rather than GONE keeps the icon's space, so
		// names stay aligned across rows.
		if (roleDrawableRes > 0) {
			roleImageView.setImageResource(roleDrawableRes);
			roleImageView.setVisibility(View.VISIBLE);
		} else {
			roleImageView.setVisibility(View.INVISIBLE);
		}
	}

	private int getRoleDrawableId() {
		// Precedence is speaker, then phone user, then host. A speaking host shows only the
		// speaker icon.
		return user.isSpeaker() ? R.drawable.ul_role_speaker
				: (user.isPhoneUser() ? R.drawable.ul_role_telphone
						: (user.isHost() ? R.drawable.ul_role_host : 0));
	}
	
	// 设置主区发言状态
	private void setMainSpeakViewState() {
		int mainSpeakVisibility = getMainSpeakButtonVisibility();
		mainImageView.setVisibility(mainSpeakVisibility);
	}
	
	private int getMainSpeakButtonVisibility() {
		return user.isMainSpeakAllowed() ? View.VISIBLE : View.GONE;
	}
	
	private void setAudioViewState() {
		boolean isVisible = isAudioViewVisible();
		if (isVisible) {
			audioImageView.setVisibility(View.VISIBLE);
			// The enable state is computed only when the microphone icon is shown; a hidden icon
			// keeps its previous image and enabled flag.
			boolean isEnable = isAudioViewEnable();
			setAudioViewResAndEnable(isEnable);
		} else {
			audioImageView.setVisibility(View.INVISIBLE);
		}

	}

	private boolean isAudioViewVisible() {
		return user.hasAudio() && user.canShowAudio();
	}

	/**
	 * 音频view能否使用分为两种情况：
	 * 1. LocalUser的话，一直可用
	 * 2. RemoteUser的话，判断是否非电话用户与能不能说话
	 */
	private boolean isAudioViewEnable() {
		// Local users are always enabled. A remote user is enabled only if not a phone user and
		// the local user may talk, so a remote phone user is disabled whatever the permission.
		boolean enableTalk = SessionManager.getInstance().getLocalUser().isTalkEnabled();
		return user.isLocalUser() || (!user.isPhoneUser() && enableTalk);
	}

	private void setAudioViewResAndEnable(boolean isEnable) {
		if (isEnable) {
			setAudioViewEnableRes();
		} else {
			setAudioViewDisableRes();
		}
		audioImageView.setEnabled(isEnable);
	}

	private void setAudioViewDisableRes() {
		// 如果已发言，显示已发言Disable图标
		if (user.isMicOpened()) {
			// The applying icon below is the same one the enabled branch uses, so a pending
			// request looks identical in both states.
			audioImageView.setImageResource(R.drawable.ul_microphone_applied_disable);
		} else if (user.isApplyingMic()) {// 如果正在申请中，显示申请中图标
			audioImageView.setImageResource(R.drawable.ul_microphone_applying);
		} else {// 否则显示未申请Disable图标
			audioImageView.setImageResource(R.drawable.ul_microphone_disable);
		}
	}

	private void setAudioViewEnableRes() {
		// 若已发言，显示已开麦图标
		if (user.isMicOpened()) {
			audioImageView.setImageResource(R.drawable.ul_microphone_applied);
		} else if (user.isApplyingMic()) {// 若正在申请麦克，显示申请中的图标
			audioImageView.setImageResource(R.drawable.ul_microphone_applying);
		} else {// 其他情况， 都显示未开麦图标
			audioImageView.setImageResource(R.drawable.ul_microphone);
		}
	}

	private void setVideoViewState() {
		// In a single conference the video view is invisible;
		// otherwise it is enabled for the local user or when the local user is allowed to talk.
		boolean isVisible = isVideoViewVisible();

		if (isVisible) {
			videoImageView.setVisibility(View.VISIBLE);
			boolean isEnable = isVideoViewEnable();
			setVideoViewResAndEnable(isEnable);
		} else {
			videoImageView.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isVideoViewVisible() {
		boolean isSingleConference = MeetingModel.getInstance().isSingleConference();
		// Single conferences hide the camera icon for every user, even one whose video is
		// available.
		return user.canShowVideo() && user.hasVideo() && !isSingleConference;
	}

	/**
	 * 视频view能否使用分为两种情况：
	 * 1. LocalUser的话，一直使用
	 * 2. RemoteUser的话，判断能不能说话
	 */
	private boolean isVideoViewEnable() {
		// Unlike audio, phone users are not excluded here; only the local user's talk permission
		// matters for remote rows.
		return user.isLocalUser() || SessionManager.getInstance().getLocalUser().isTalkEnabled();
	}

	private void setVideoViewResAndEnable(boolean isEnable) {
		int videoDrawableRes = isEnable ? getVideoEnableDrawableRes() : getVideoDisableDrawableRes();
		videoImageView.setImageResource(videoDrawableRes);
		videoImageView.setEnabled(isEnable);
	}

	private int getVideoEnableDrawableRes() {

		// A running local camera (opened and not paused) takes precedence over the video-off
		// checks that follow.
		if (user.isLocalUser() && !user.isCameraPaused() && user.isCameraOpened()) {
			return R.drawable.toolbar_localcam_pressed;
		}

		// The applied icon needs video not off, and for the local user also needs video receiving
		// enabled. For example, a local user with video on but receiving disabled gets the plain
		// camera icon.
		return !user.isVideoOff() && (!user.isLocalUser() || ReceiveDataRules.isReceiveVideoEnable()) ?
				R.drawable.ul_camera_applied : R.drawable.ul_camera;
	}

	private int getVideoDisableDrawableRes() {
		return !user.isVideoOff() && (!user.isLocalUser() || ReceiveDataRules.isReceiveVideoEnable()) ?
				R.drawable.ul_camera_applied_disable : R.drawable.ul_camera_disable;
	}

	@Override
	public void onClick(View v) {
		// Main-speaker taps are not gated by the operable check; camera and microphone taps are
		// ignored unless the meeting state allows operations.
		switch (v.getId()) {
		case R.id.iv_main:
			onMainClick();
			break;
		case R.id.iv_video:
			if (MeetingStateUtil.isOperable()) {
				onVideoClick();
			}
			break;
		case R.id.iv_audio:
			if (MeetingStateUtil.isOperable()) {
				onAudioClick();
			}
			break;
		default:
			break;
		}
	}

	private void onMainClick() {
		SessionManager.getInstance().toggleMainSpeaker(user);
	}

	private void onVideoClick() {
        a_2.a(context, "attendees_list_cam");
        // 本地摄像头已开启时，直接关闭
        if (user.isLocalUser() && !user.isCameraPaused() && user.isCameraOpened()) {
			// Closing the running local camera writes state byte 0 for this user and marks the
			// camera closed. It also swaps the icon at once, without waiting for a rebind.
			VideoModel.getInstance().setVideoState(user.getUserId(), (byte) 0);
			CameraDeviceController.getInstance().setCameraClosed(true);
			videoImageView.setImageResource(R.drawable.ul_camera);
			return;
		}

		if (isLocalAttenderAndRemoteMainSpeaker()) {
			// For a local attender who is not the speaker, a tap only shows a notice when video is
			// off; otherwise it does nothing.
			if (user.isVideoOff()) {
				// 提示正在使用主区无法操作自己视频申请
				new ApplyMainDialog(context).setMsgText(R.string.has_main_operate).show();
			}
		} else if (!ReceiveDataRules.isReceiveVideoEnable() && user.isLocalUser()) {
			// 显示跳转到设置页面已隐藏视频
			ReceiveDataRules.showGotoSettingDialog(context);

		} else {
			//摄像头的操作
			UserAction.onVideo(context, user);
		}
	}

	private void onAudioClick() {
        a_2.a(context, "attendees_list_mic");
        // The toggle decision is left to AudioModel, which receives the whole user rather than the
        // current icon state.
        AudioModel.getInstance().toggleAudio(user);
	}


    private boolean isLocalAttenderAndRemoteMainSpeaker() {
        // True only for the local user acting as an attender without the speaker role.
        return user.isLocalUser() && user.isAttender() && !user.isSpeaker();
    }
}
