package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.system.NetworkUnavailableException;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.user.UserManager;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.model.ProfileType;
import com.drabeza.kiwi.sdk.user.model.UserProfile;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;

/**
 * This handler retrieves the user's profile from KIWI's API and updates the
 * local profile with it. The retrieve is only performed when the user is
 * installed and the device is connected to the internet.
 */
public class ProfileRetrieveHandler implements BufferHandler {

	/**
	 * Handles user profile information
	 * 
	 */
	private ProfileStore userStore;

	/**
	 * Manage information about user
	 * 
	 */
	private UserManager userContext;

	/** System state checks */
	private SystemCheck systemInfo;

	/** Android application context */
	private Context context;

	@Override
	public void initialize(Context context) {
		// initialize attributes
		this.context = context;
		this.userContext = UserManager.getInstance(context);
		this.userStore = ProfileStore.getInstance(context);
		this.systemInfo = new SystemCheck(context);
	}

	/**
	 * Always returns false, whether the profile was fetched, skipped or failed.
	 */
	@Override
	public boolean sync(Map<String, String> command) {
		KLog.d(this, "KIWI_SDK", "Retrieve profile starting...");

		try {
			// Nothing is fetched until the user is installed, and the stored profile is then left
			// unchanged.
			if (!this.userContext.isInstalled()) {
				KLog.d(this,
						"KIWI_SDK",
						"User is not installed yet! The retrieve of profile will not be performed!");
			} else {
				// verify if exists internet connection to allowed retrieve
				this.systemInfo.ensureNetworkConnected();

				// retrieve user's profile
				UserProfile profile = userStore.fetchProfile(ProfileType.ALL);

				KLog.d(this, "KIWI_SDK", "UserProfile received: {0}",
						profile);

				// The fetched profile is stored as the remote copy first and then applied as the
				// current profile.
				userStore.saveRemoteProfile(profile);
				userStore.updateProfile(profile);

				KLog.d(this, "KIWI_SDK",
						"Profile were updated successfully.");
			}
		} catch (NetworkUnavailableException e) {
			KLog.d(this, "KIWI_SDK",
					"Device is not connected to the internet! Profile will be retrieved later.");
		} catch (Exception e) {
			KLog.e(this, "KIWI_SDK",
					"Error trying retrieve profile!", e);
		}

		return false;
	}
}
