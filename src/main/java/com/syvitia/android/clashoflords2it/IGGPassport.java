/*
 * Drives account login and account binding through the GPC account SDK, and reports results to
 * native code through col.m_jniCallback. One guideline object is created on first use and shared
 * by every flow. A login check first sorts the player's passport into one of several cases. For a
 * new or switched account, it stores the SDK login context and asks the native side to confirm.
 * The confirm methods then use that stored context to create or log in and return the session key
 * and user id. After a user load or a successful bind, the native copy of the account bindings is
 * rebuilt.
 */
package com.syvitia.android.clashoflords2it;

import android.util.Log;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginContext;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginResult;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;

import java.util.List;

public class IGGPassport
{
	private static GPCAccountManagementGuideline _iGGAccountManagementGuideline = null;

	/**
	 * Shared between the check step and the later confirm step; it stays set after use, so a later
	 * confirm call reuses the last stored context.
	 */
	public static GPCPassportLoginContext _IGGPassportLoginContext = null;

	public static GPCAccountManagementGuideline GetIGGAccountManagementGuideline()
	{
		if (null == _iGGAccountManagementGuideline)
			_iGGAccountManagementGuideline = new GPCAccountManagementGuideline(new GPCLogin(col.getContext()));
		return _iGGAccountManagementGuideline;
	}

	public static void onLodUser() {
		GPCAccountManagementGuideline guideline = GetIGGAccountManagementGuideline();
		// The proxy must be set before loadUser; binding info is pushed only on success, and a
		// failed load reports nothing to the native side.
		guideline.setCompatProxy(col.s_Instance);
		guideline.loadUser(new GPCAccountManagementGuideline.GPCAccountManagementGuidelineListener() {
			@Override
			public void onComplete(GPCException e, GPCUserProfile gpcUserProfile) {
				if(e.isNone()) {
					SetAccountBindInfo();
				}
			}
		});
	}

	public static void onConfirmCreateAndLoginIGGAccount()
	{
		// Nothing is reported when no context was stored, so the native caller gets no login
		// callback at all in that case.
		if (_IGGPassportLoginContext == null) {
			return;
		}

		_IGGPassportLoginContext.createAndLogin(new GPCPassportLoginContext.GPCPassportCreateAndLoginListener() {
			@Override
			public void onComplete(GPCException e, GPCSession gpcSession) {
				// A valid session is reported; any failure reports false, as in
				// onConfirmLoginIGGAccount.
				if (e.isNone() && gpcSession.isValid()) {
					col.m_jniCallback.iggAccountLoginCallback(true, gpcSession.getAccesskey(), gpcSession.getUserId());
				} else {
					col.m_jniCallback.iggAccountLoginCallback(false, "", "");
				}
			}
		});
	}

	public static void onConfirmLoginIGGAccount()
	{
		if (_IGGPassportLoginContext == null) {
			return;
		}

		_IGGPassportLoginContext.login(new GPCPassportLoginContext.GPCPassportLoginListener() {
			@Override
			public void onComplete(GPCException e, GPCSession gpcSession) {
				// Only an error-free result with a valid session reports true, with its access key
				// and user id; both failure branches send empty strings.
				if (e.isNone()) {
					if (gpcSession.isValid()) {
						Log.d("IGGAccountForCOL", gpcSession.getUserId() + "===>" + gpcSession.getLoginType());
						col.m_jniCallback.iggAccountLoginCallback(true, gpcSession.getAccesskey(), gpcSession.getUserId());
					} else {
						col.m_jniCallback.iggAccountLoginCallback(false, "", "");
					}
				} else {
					col.m_jniCallback.iggAccountLoginCallback(false, "", "");
				}
			}
		});
	}

	/**
	 * Stores the context for onConfirmLoginIGGAccount and passes the passport's user id to the
	 * native side for confirmation.
	 */
	public static void onSwitchLoginByIGGPassportBindDifIGGID(GPCPassportLoginContext loginContext, String strIGGID) {
		_IGGPassportLoginContext = loginContext;
		col.m_jniCallback.onConfirmLoginIGGAccount(strIGGID);
	}

	public static void onSwitchLoginByIGGPassportBind(String strIGGID) {
	}

	public static void onBindIGGAccount()
	{
		GetIGGAccountManagementGuideline()
				.getAccountBindScene(col.s_Instance)
				.getPassportBindingScene()
				.setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser)
				.bind(col.s_Instance, new GPCPassportBindingScene.GPCPassportBindingListener() {
					@Override
					public void onComplete(GPCException e, String s) {
						// On success the bindings are rebuilt before true is reported, so the
						// native list is current when the callback arrives.
						if (e.isOccurred()) {
							col.m_jniCallback.iggAccountBingCallback(false);
						} else {
							SetAccountBindInfo();
							col.m_jniCallback.iggAccountBingCallback(true);
							Log.e("vng IGGAccountForCOL", "bindIGGAccount true");
						}
					}
				});
	}

	public static void onOpenIGGAccountLogin()
	{
		GetIGGAccountManagementGuideline()
				.getAccountLoginScene(col.s_Instance)
				.getPassportLoginScene()
				.setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser)
				.checkCandidate(col.s_Instance, new GPCPassportLoginScene.GPCPassportLoginCheckListener() {
					@Override
					public void onComplete(GPCException iggException, GPCPassportLoginResult result) {
						// A failed check returns silently, with no callback to the native side.
						if(iggException.isOccurred()){
							return;
						}
						boolean hasBound = result.isHasBound();
						GPCUserProfile localProfile = GetIGGAccountManagementGuideline().getUserProfile();
						// Three outcomes are possible. An unbound passport leads to
						// create-and-login. A passport bound to another user id leads to a switch.
						// A passport bound to this user id leads to a switch unless the local
						// login type is already the account type, in which case nothing happens.
						if(!hasBound){
							createAndLoginWithIGGPassport(result.getContext());
						}else{
							String userID = result.getUserId();
							if(!userID.equals(localProfile.getUserId())){
								onSwitchLoginByIGGPassportBindDifIGGID(result.getContext(), userID);
							}else{
								if(userID.equals(localProfile.getUserId())&&localProfile.getLoginType().equals(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT))){
									//完全一致
									onSwitchLoginByIGGPassportBind(userID);
								}else if(userID.equals(localProfile.getUserId())&&!localProfile.getLoginType().equals(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT))){
									onSwitchLoginByIGGPassportBindDifIGGID(result.getContext(), userID);
								}
							}
						}
					}
				});
	}

	public static void createAndLoginWithIGGPassport(GPCPassportLoginContext loginContext){
		// A null context is logged and dropped, and the native side is not asked to confirm.
		if(null==loginContext){
			Log.e("IGGAccountForCOL","IGGPassportLoginContext is null!");
			return;
		}
		_IGGPassportLoginContext = loginContext;
		col.m_jniCallback.onConfirmCreateAndLoginIGGAccount();
	}

	private static void SetAccountBindInfo(){
		GPCUserProfile localProfile = GetIGGAccountManagementGuideline().getUserProfile();
		// The native list is cleared first, so each call replaces the bindings instead of
		// appending to the previous set.
		col.m_jniCallback.clearBindInfo();
		List<GPCUserBindingProfile> bindingProfiles = localProfile.getBindingProfiles();
		for(int i=0;i<bindingProfiles.size();i++){
			GPCUserBindingProfile bindingProfile = bindingProfiles.get(i);

			// Unbound profiles are skipped. Bound ones are sent as type 3 with the display name
			// for "gpcaccount", type 2 with the key for "facebook", and type 1 with an empty
			// string for any other type.
			if(bindingProfile.isHasBound()){
				if(bindingProfile.getType().equals("gpcaccount")){
					col.m_jniCallback.addAccountBindInfo(3, bindingProfile.getDisplayName());

				}else if(bindingProfile.getType().equals("facebook")){
					col.m_jniCallback.addAccountBindInfo(2, bindingProfile.getKey());
				}else{
					col.m_jniCallback.addAccountBindInfo(1, "");
				}
				Log.e("IGGAccountForCOL", "-----IGGSDKConstant.IGGLoginType.IGG_PASSPORT.name():" + GPCSDKConstant.GPCLoginType.GPC_ACCOUNT.name());
				Log.e("IGGAccountForCOL", "-----iggUserProfile.getLoginType():" + bindingProfile.getType() + ", " + bindingProfile.getDisplayName());
			}
		}
	}
}
