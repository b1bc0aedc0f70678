/*
 * Runs a multi-step sign-in for a view. saveConfig clears the stored config and sends the save
 * request. On success, requestOnlineInfo stores the returned user info in the session and requests
 * all config; checkImLogin then sends the user's details and either stops on code 1010 or goes on
 * to imLogin. loggingIn is set true at the start and set false in each failure callback and at
 * each final branch, and isConfigValid reports it. A per-account lock entry in CacheStore gates
 * attempts through isConfigEnabled and is cleared after a successful save.
 */
package com.quaralia.app.presenter2;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.contract.ConfigContract;
import com.quaralia.app.presenter.LoginImpl;
import com.quaralia.app.receiver.event.PeripheralReceiver;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.util.PageOpener;
import com.quaralia.app.util.UpdateChecker;
import com.quaralia.app.widget.EjsDialog;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class LoginPresenterImpl implements ConfigContract.ConfigPresenter
{

	public ConfigContract.ConfigView view;

	public ConfigContract.ConfigModel model;

	public ActivityControl control;

	/**
	 * Created only when the launching intent asks for an update check, so it stays null otherwise;
	 * release stops and drops it.
	 */
	public UpdateChecker updateChecker;

	/**
	 * True while a sign-in chain is in flight. If control becomes null mid-chain, the chain stops
	 * without resetting this.
	 */
	public boolean loggingIn = false;

	/**
	 * Names the CacheStore entry holding the lock for the current account type; isConfigEnabled
	 * rewrites it to "lock_" plus the type.
	 */
	public String lockKey = "lock_";

	public long currentTime = 0L;

	public LoginPresenterImpl(ActivityControl control, ConfigContract.ConfigView view) {
		this.control = control;
		this.view = view;
		this.model = new LoginImpl();
	}

	@Override
	public void release() {
		if (updateChecker != null) {
			updateChecker.release();
			updateChecker = null;
		}
		if (view != null) {
			view = null;
		}
		if (control != null) {
			control = null;
		}
	}

	@Override
	public void start() {
		// The update check is skipped if control is null or the intent lacks the "needCheckUpdate"
		// flag.
		if (control != null && control.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
			updateChecker = new UpdateChecker(control);
			updateChecker.setShowProgress(true);
			updateChecker.setShowNoUpdate(false);
			updateChecker.checkUpdate();
		}
		if (view != null) {
			view.showConfigName(model.getConfigName());
		}
		// Runs even when no update check is made, so the privacy prompt appears on every start
		// until it is accepted.
		showPrivacyDialog(control);

		// Shows the dialog of a peripheral still connected, if any.
		PeripheralReceiver.INSTANCE.checkPending(null);

	}

	@Override
	public void selectConfig(String configuration) {

	}

	@Override
	public void saveConfig(String type, String configuration, Map<String, String> filedMap) {
		// Set before the null check on control, so with no control the flag stays true and no
		// request is sent.
		loggingIn = true;
		model.clearConfig();
		if (control != null) {
			model.requestConfigSave(control.getContext(), type, configuration, filedMap, new ResponseCallback()
			{
				@Override
				public void onResponse(Object response) {
					handleResponse((JsonObject) response);
				}

				public void handleResponse(JsonObject response) {
					// A successful save clears the lock for the current account type before the
					// chain continues.
					CacheStore.remove(lockKey);
					if (control != null) {
						requestOnlineInfo(type, configuration);
					}
				}

				@Override
				public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
					loggingIn = false;
					if (view != null) {
						view.showConfigError(errorMsg);
					}
				}
			});
		}
	}

	@Override
	public void loadConfig() {
		model.syncConfig();
	}

	@Override
	public boolean isConfigValid() {
		return loggingIn;
	}

	@Override
	public boolean isConfigEnabled(String account_type) {
		// Switches to this type's key when the current key holds nothing or is for another type;
		// contains is a substring test, not an equality test.
		if (TextUtils.isEmpty(CacheStore.getValue(lockKey)) || !lockKey.contains(account_type)) {
			lockKey = "lock_" + account_type;
		}
		// Stored as "<time>+<count>"; a non-positive count locks the account for 600 seconds
		String lock = CacheStore.getValue(lockKey);
		if (TextUtils.isEmpty(lock)) {
			return true;
		} else {
			// A count missing or unparsable becomes -1, which counts as locked.
			int lockTime = NumberUtil.parseInt(lock.split("\\+")[1], -1);
			long loginFail = Long.parseLong(lock.split("\\+")[0]);
			currentTime = System.currentTimeMillis();
			if (lockTime > 0) {
				return true;
			} else {
				// Example: stored "5000+0" and current time 65000 gives 60 seconds, under 600, so
				// the entry is rewritten as "65000+0" and false is returned. Because of this
				// rewrite, each locked check restarts the 600-second window from the time of that
				// check.
				if ((currentTime - loginFail) / 1000 < 600) {
					CacheStore.put(lockKey, currentTime + "+" + lockTime);
					return false;
				} else {
					CacheStore.remove(lockKey);
					return true;
				}
			}

		}
	}

	/**
	 * Uses control without a check; both callers test control for null first.
	 */
	public void requestOnlineInfo(final String type, final String configuration) {
		model.requestConfig(control.getContext(), new ResponseCallback()
		{
			@Override
			public void onResponse(Object response) {
				handleResponse((JsonObject) response);
			}

			public void handleResponse(JsonObject response) {
				if (response != null) {
					// Fails only when the IM check is not skipped, one of the listed IM plugins is
					// enabled, the response has no non-empty "sequenceid", and a view is attached.
					// With no view, the chain goes on even without the id.
					if (!UserSession.getInstance().isImCheckSkipped()
							&& UserSession.getInstance().isPluginEnabled("ccim|fastmsg|qim")
							&& (!response.has("sequenceid") || TextUtils
									.isEmpty(response.get("sequenceid").getAsString()))
							&& view != null) {
						loggingIn = false;
						view.showConfigError("缺少即时通讯id");
					} else {
						// Must come before checkImLogin, which reads loginid, userguid and
						// displayname back from this stored user info.
						UserSession.getInstance().setUserInfo(response.toString());
						ImChannel.getInstance().resolveChannel();
						model.requestConfigAll(new ResponseCallback()
						{
							@Override
							public void onResponse(@Nullable Object response) {
								handleResponse((JsonObject) response);
							}

							public void handleResponse(@Nullable JsonObject response) {
								if (control != null) {
									checkImLogin(type, configuration);
								}
							}

							@Override
							public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
								loggingIn = false;
								if (view != null) {
									view.showConfigError(errorMsg);
								}
							}
						});
					}
				} else {
					// A null response is reported with a null message, unlike the failure
					// callbacks, which pass the server's message.
					loggingIn = false;
					if (view != null) {
						view.showConfigError(null);
					}
				}
			}

			@Override
			public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
				loggingIn = false;
				if (view != null) {
					view.showConfigError(errorMsg);
				}
			}
		});

	}

	private void checkImLogin(final String type, final String configuration) {

		JSONObject object = UserSession.getInstance().getUserInfo();
		model.requestConfigUpdate(control.getContext(), object.optString("loginid"), object.optString("userguid"),
				object.optString("displayname"), new ResponseCallback()
				{

					@Override
					public void onResponse(Object response) {

						// Code 1010 stops the chain through hideConfig (the device check); any other
						// code goes on to IM login.
						if (((JsonObject) response).get("code").getAsInt() == 1010) {
							loggingIn = false;
							if (view != null) {
								view.hideConfig();
							}
						} else {
							if (control != null) {
								imLogin(type, configuration);
							}
						}

					}

					@Override
					public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
						loggingIn = false;
						if (view != null) {
							view.showConfigError(errorMsg);
						}
					}
				});
	}

	/**
	 * Runs last in the chain. Both outcomes end with showConfigLoading, so an IM failure does not
	 * block entry.
	 */
	private void imLogin(String type, String configuration) {
		model.requestConfigByKey(control.getContext(), type, configuration, new ResponseCallback()
		{
			@Override
			public void onResponse(Object response) {
				handleResponse((JsonObject) response);
			}

			public void handleResponse(JsonObject response) {
				loggingIn = false;
				if (view != null) {
					// Removing the flag on success and setting "IMLoginError" to "1" on failure
					// lets later code tell whether IM login failed. Both steps run only while a
					// view is attached.
					CacheStore.remove("IMLoginError");
					view.showConfigLoading();
				}
			}

			@Override
			public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
				loggingIn = false;
				if (view != null) {
					view.showConfigLoading();
					CacheStore.put("IMLoginError", "1");
				}
			}
		});
	}

	public static void showPrivacyDialog(final ActivityControl activityControl) {
		// Two modes. With no URL stored, a bundled page is shown and acceptance is stored as "1".
		// With a URL, acceptance is stored as that URL, so a new URL prompts again.
		final String privacyUrl = CacheStore.getValue("service_privacy_url");//服务协议和隐私政策链接
		String key = "PrivacyisAgree";
		String isAgree = CacheStore.getValue(key);
		String title1 = activityControl.getContext().getString(R.string.service_privacy_title);
		String agree1 = activityControl.getContext().getString(R.string.privacy_agree);
		String refuse = activityControl.getContext().getString(R.string.privacy_refuse);
		// Declining either dialog ends the whole process instead of only closing the dialog.
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		};

		if (TextUtils.isEmpty(privacyUrl)) {
			if (!TextUtils.equals(isAgree, "1")) {
				createPrivacyView(activityControl, title1, agree1, refuse, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CacheStore.put(key, "1");
						dialog.dismiss();
					}
				}, cancelClick);
			}
		} else {
			// An earlier "1" never equals a URL, so a user who accepted the bundled page is asked
			// again once a URL is set.
			if (!TextUtils.equals(privacyUrl, isAgree)) {
				DialogInterface.OnClickListener agreeClick = new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CacheStore.put("PrivacyisAgree", privacyUrl);
						dialog.dismiss();
					}
				};
				EjsDialog dialog = new EjsDialog().newInstance(title1, privacyUrl, agree1, refuse, false);
				dialog.setAgreeListener(agreeClick);
				dialog.setCancelListener(cancelClick);
				// The cast requires the hosting activity to be an AppCompatActivity in order to
				// reach its fragment manager.
				dialog.show(((AppCompatActivity) activityControl.getActivity()).getSupportFragmentManager(), "myAlert");

			}
		}
	}

	public static void createPrivacyView(final ActivityControl activityControl, String title1, String agree,
			String refuse, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener) {
		WebView webView = new WebView(activityControl.getContext());
		DisplayMetrics dm = new DisplayMetrics();
		activityControl.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Fixed at 260dp and full width, so the page scrolls inside that box regardless of screen
		// size.
		int height = DensityUtil.dp2px(activityControl.getContext(), 260.0F);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		webView.setLayoutParams(layout);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.loadUrl("file:///android_asset/service_privacy.html");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				new PageOpener(activityControl).openPage(url, false);
				return true;
			}
		});

		DialogUtil.showCustomDialog(activityControl.getContext(), title1, false, webView, 0, agree, refuse, confirmListener,
				cancelListener);
	}
}
