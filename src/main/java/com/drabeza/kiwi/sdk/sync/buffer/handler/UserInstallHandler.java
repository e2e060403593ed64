package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;
import android.content.Intent;

import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.sync.buffer.model.InconsistentInstallStateException;
import com.drabeza.kiwi.sdk.sync.buffer.model.InstallHandlingException;
import com.drabeza.kiwi.sdk.user.ProfileStore;
import com.drabeza.kiwi.sdk.user.model.InstallRequest;
import com.drabeza.kiwi.sdk.user.model.InstallRequestBuilder;
import com.drabeza.kiwi.sdk.user.model.InstallResponse;
import com.drabeza.kiwi.sdk.user.model.UserProfile;
import com.drabeza.kiwi.sdk.user.model.UserProfileBuilder;
import com.drabeza.kiwi.sdk.user.repository.UserPreferences;
import com.drabeza.kiwi.sdk.util.action.KiwiAction;
import com.drabeza.kiwi.sdk.util.action.KiwiActionParameter;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.JsonBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandler;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.ResponseBody;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This handler tries to register the current user in KIWI's API.
 * 
 * The install is performed only when the user is not installed yet.
 */
public class UserInstallHandler implements BufferHandler {

	/**
	 * Handles user profile information
	 * 
	 * @see ProfileStore
	 */
	private ProfileStore userStore;

	/**
	 * Config parameters used
	 * 
	 * @see SdkConfig
	 */
	private SdkConfig configContext;

	/**
	 * Manage information about user
	 * 
	 * @see UserIdentityManager
	 */
	private UserIdentityManager userContext;

	/**
	 * Manage information about device
	 * 
	 * @see DeviceInfo
	 */
	private DeviceInfo deviceContext;

	/**
	 * Handle persistence of the install state
	 * 
	 * @see UserPreferences
	 */
	private UserPreferences installRepository;

	/** Marshalls object from string format */
	private ResponseBodyUnmarshaller<InstallResponse> unmarshaller;

	/** Marshall header (json) and body (object) to string format */
	private RequestBodyMarshaller<InstallRequest> marshaller;

	/** Android application context */
	private Context context;

	@Override
	public void initialize(Context context) {
		// initialize attributes
		this.context = context;
		this.configContext = SdkConfig.getInstance(context);
		this.installRepository = new UserPreferences(context);
		this.deviceContext = DeviceInfo.getInstance(context);
		this.userContext = UserIdentityManager.getInstance(context);
		this.userStore = ProfileStore.getInstance(context);

		// Install always uses JSON in both directions, whatever serialization type is configured.
		this.marshaller = new JsonBodyMarshaller<InstallRequest>();
		this.unmarshaller = new JsonBodyUnmarshaller<InstallResponse>(
				InstallResponse.class);
	}

	/**
	 * Once the persisted install flag is set, sync returns true without any network call.
	 */
	@Override
	public boolean sync(Map<String, String> command) {
		boolean success = false;

		if (isInstalled()) {
			KLog.d(this, "KIWI_SDK", "User already is installed.");
			success = true;
		} else {
			success = install();
		}

		return success;
	}

	/**
	 * Calls remote api to perform the installation
	 */
	private synchronized boolean install() {
		KLog.d(this, "KIWI_SDK", "Installing user...");

		boolean success = HttpRequestExecutor.postRequest("install",
				this.context, false, new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						return performInstall();
					}

					private Boolean performInstall() throws Exception {
						// Build install request using device plus user
						final InstallRequest request = InstallRequestBuilder
								.create()
								// fill device data
								.fillDevice(deviceContext)
								// fill user data
								.fillUser(userContext)
								// return request
								.getInstallRequest();

						return postInstall(request);
					}

				});

		return success;
	}

	/**
	 * This is the core of install handling. When install was successfully
	 * executed, this method is called to parse the response of install, update
	 * local storage and broadcast the install success
	 * 
	 * @throws InstallHandlingException
	 *             If the response could not be handled
	 */
	private void handleInstallSuccess(ResponseBody response,
			InstallRequest request) throws InstallHandlingException {
		// Order matters here. The profile, as local, remote and current, and the request are
		// stored first. Only then is the install flag persisted and the broadcast sent. If any
		// earlier step throws, the flag stays unset and the next sync tries the install again.
		try {
			// parse response to install object
			InstallResponse installResponse = response
					.asCustom(this.unmarshaller);

			// verify if was possible to create install instance from json
			// respose
			if (installResponse == null) {
				// A successful HTTP response whose body parses to null is treated as a failure, so
				// the user is not marked installed.
				throw new InconsistentInstallStateException(
						"Inconsistent state - user install success "
								+ "but install response was unsuccessfully parsed!");
			} else {
				UserProfile installProfile = UserProfileBuilder.create()
						.fromInstallResponse(installResponse).build();

				this.userStore.saveLocalProfile(installProfile);
				this.userStore.saveRemoteProfile(installProfile);
				this.userStore.updateProfile(installProfile);

				this.userStore.storeInstallRequest(request);

				// persist information saying that user is already installed
				saveInstallState();

				// warn to all components that the install was success
				broadcastInstallSuccess();

				KLog.d(this, "KIWI_SDK",
						"User was installed successfully.");
			}
		} catch (Exception e) {
			// Every failure, including the parse check above, is rewrapped with only the original
			// message; the original exception is not attached as the cause.
			throw new InstallHandlingException(
					"Error occur trying handle install success. message="
							+ e.getMessage());
		}
	}

	/**
	 * Notify that KIWI id was synchronized with success
	 */
	private void broadcastInstallSuccess() {
		Intent intent = new Intent();
		intent.setAction(KiwiAction.KIWI_INSTALL_SUCCESS
				.getAction(this.context));
		// The user id extra is read from the user context at broadcast time, after the install
		// profile has been stored.
		intent.putExtra(KiwiActionParameter.USER_ID.name(),
				this.userContext.getUserId());

		// A broadcast failure is only logged. By this point the install flag is already saved, so
		// this does not cause a reinstall.
		try {
			this.context.sendBroadcast(intent);
		} catch (Exception e) {
			KLog.e(this,
					"KIWI_SDK",
					"Unexpected error broadcasting intent for advise success install! message="
							+ e.getMessage(), e);
		}
	}

	private boolean postInstall(final InstallRequest request) {
		String url = this.configContext.buildUrl(ApiEndpoint.INSTALL);

		Request r = new Request("install", new BasicUrlBuilder(url).build())
				.withBody(request, this.marshaller, CompressPolicy.GZIP_IF_BETTER)
				.withHeaders(
						Headers.create().withApplicationKey(
								this.configContext.getApplicationKey()));

		// Only onSuccess yields true. Error responses and the default value both give false, so
		// sync reports failure and the install is attempted again later.
		return r.doPost(new RequestHandler<Boolean>() {

			@Override
			public Boolean onSuccess(Response response)
					throws InstallHandlingException {
				handleInstallSuccess(response.body(), request);

				return true;
			}

			@Override
			public Boolean onError(Response response) {
				KLog.i(this, "KIWI_SDK",
						"User install finish with error. Result status={0}",
						response.code());
				return false;
			}

			@Override
			public Boolean getDefaultReturnValue() {
				return false;
			}

		});
	}

	/**
	 * Verify, in the storage, if user is already installed
	 * 
	 * @return true when user is already installed, otherwise false
	 */
	private boolean isInstalled() {
		return this.installRepository.isInstalled();
	}

	/**
	 * Register in local storage the information saying that the user is already
	 * installed
	 */
	private void saveInstallState() {
		this.installRepository.markInstalled();
	}
}
