/*
 * Sends each stored feedback entry to the remote feedback endpoint with one POST per entry, then
 * writes back to the repository only the entries that were not accepted. initialize must run
 * first, because it sets the repository, the user and device contexts, the config and the body
 * marshaller. sync wraps the whole pass in a Callable and runs it through
 * HttpRequestExecutor.postRequest. The Callable loads every entry, calls sendFeedback for each one
 * and replaces the stored list with the failures. It yields true only when nothing was stored or
 * every entry went through.
 */
package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.system.SystemCheck;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackAvroMarshaller;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackEntry;
import com.drabeza.kiwi.sdk.feedback.model.FeedbackRequest;
import com.drabeza.kiwi.sdk.feedback.repository.FeedbackRepository;
import com.drabeza.kiwi.sdk.sync.buffer.model.UpdateFailedException;
import com.drabeza.kiwi.sdk.util.http.BooleanRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This handler tries to send all the stored {@link FeedbackEntry} to KIWI
 * Server using http protocol. Feedbacks that could not be sent are kept in the
 * local database.
 */
public class FeedbackSendHandler implements BufferHandler {

	/** Persistent storage for feedback */
	private FeedbackRepository feedbackRepository;

	/** Managed object with user information */
	private UserIdentityManager userContext;

	/** Managed object with device information */
	private DeviceInfo deviceContext;

	/** Various configuration */
	private SdkConfig configContext;

	/** System state checks */
	private SystemCheck systemInfo;

	/** Marshall header (json) and body (bundle) to string format */
	private RequestBodyMarshaller<FeedbackRequest> marshaller;

	/** Android application context */
	private Context context;

	/**
	 * Sets the fields that sync and sendFeedback read later, so it has to be called before either
	 * of them.
	 */
	@Override
	public void initialize(Context context) {
		// initialize attributes
		this.context = context;
		this.feedbackRepository = new FeedbackRepository(context);
		this.userContext = UserIdentityManager.getInstance(context);
		this.deviceContext = DeviceInfo.getInstance(context);
		this.configContext = SdkConfig.getInstance(context);
		this.systemInfo = new SystemCheck(context);

		// Any serialization type other than AVRO falls to the default branch, so the body is sent
		// as JSON.
		switch (this.configContext.getSerializationType()) {
		case AVRO:
			this.marshaller = new FeedbackAvroMarshaller();
			break;
		default:
			this.marshaller = new JsonBodyMarshaller<FeedbackRequest>();
			break;
		}
	}

	@Override
	public boolean sync(Map<String, String> command) {
		// The result is whatever postRequest yields for this Callable, given the false passed
		// alongside it.
		boolean success = HttpRequestExecutor.postRequest("feedback",
				this.context, false, new Callable<Boolean>() {

					public Boolean sendPendingFeedbacks() throws Exception {

						// load stored feedback list
						List<FeedbackEntry> reviews = FeedbackSendHandler.this.feedbackRepository
								.getFeedbacks();

						// if there's not reviews stored, complete the
						// operation successfully
						if (reviews == null || reviews.isEmpty()) {
							KLog.d(this,
									"KIWI_SDK",
									"No feedback has been found on repository, then will not be sent to remote");
							// A null or empty list counts as success, and the repository is not
							// rewritten in that case.
							return true;
						}

						// store not send reviews to recreate in local database
						List<FeedbackEntry> notSend = new ArrayList<FeedbackEntry>();

						// process all the feedbacks
						for (FeedbackEntry feedback : reviews) {
							// Each entry is tried on its own. A thrown exception marks only that
							// entry as unsent, and the loop goes on with the rest.
							try {
								boolean inserted = sendFeedback(feedback);

								// A false result means the POST was not accepted, so the entry is
								// kept for a later sync.
								if (!inserted) {
									notSend.add(feedback);
								}
							} catch (Exception e) {
								KLog.e(this, "KIWI_SDK",
										"Error processing feedback {0}",
										feedback);
								notSend.add(feedback);
							}
						}

						// replace the feedback list
						FeedbackSendHandler.this.feedbackRepository
								.replaceFeedbacks(notSend);

						// By this point the stored list has been replaced with notSend. For
						// example, 5 entries with 2 failures leave 2 stored, log "2/5" and yield
						// false.
						boolean success = true;

						if (!notSend.isEmpty()) {
							KLog.d(this, "KIWI_SDK",
									"{0}/{1} were NOT send to remote.",
									notSend.size(), reviews.size());
							success = false;
						} else {
							KLog.d(this, "KIWI_SDK",
									"Feedbacks were send to remote successfully");
							success = true;
						}

						return success;
					}

					@Override
					public Boolean call() throws Exception {
						return sendPendingFeedbacks();
					}

				});

		return success;
	}

	/**
	 * Sends one stored feedback to the remote API.
	 */
	private boolean sendFeedback(FeedbackEntry feedback)
			throws UpdateFailedException {

		// Most fields are copied from the stored entry. The user id, app install id and push token
		// are read from the current contexts at send time, not from when the feedback was
		// recorded.
		FeedbackRequest request = new FeedbackRequest()
				.withUserId(this.userContext.getUserId())
				.withAppInstallId(this.deviceContext.getAppInstallId())
				.withLike(feedback.getLike())
				.withRecommend(feedback.getRecommend())
				.withEmail(feedback.getEmail())
				.withComment(feedback.getComment())
				.withExtraInfo(feedback.getExtraInfo())
				.withNeedResponse(feedback.getNeedResponse())
				.withScenarioId(feedback.getScenarioId())
				.withSystemVersion(feedback.getSystemVersion())
				.withAppVersion(feedback.getAppVersion())
				.withSdkVersion(feedback.getSdkVersion())
				.withDeviceModel(feedback.getDeviceModel())
				.withDeviceManufacturer(feedback.getDeviceManufacturer())
				.withDeviceCountry(feedback.getDeviceCountry())
				.withDeviceLanguage(feedback.getDeviceLanguage())
				.withDeviceMsisdn(feedback.getDeviceMsisdn())
				.withDeviceCarrier(feedback.getDeviceCarrier())
				.withSubscribed(feedback.getIsSubscribed())
				.withPushToken(this.userContext.getPushToken())
				.withExternalProductIds(feedback.getExternalProductIds())
				.withFeedbackTime(feedback.getFeedbackTime());

		// The URL is rebuilt from the config on every call, once per entry.
		String url = this.configContext.buildUrl(ApiEndpoint.TRACK_FEEDBACK);

		// The body is serialized by the marshaller chosen in initialize and compressed under the
		// GZIP_IF_BETTER policy. The application key from the config is sent as a header.
		Request r = new Request("feedback", new BasicUrlBuilder(url).build())
				.withBody(request, this.marshaller, CompressPolicy.GZIP_IF_BETTER)
				.withHeaders(
						Headers.create().withApplicationKey(
								this.configContext.getApplicationKey()));

		// BooleanRequestHandler turns the response into the true or false used by the loop.
		// Anything thrown here is caught for this entry alone in sendPendingFeedbacks.
		return r.doPost(new BooleanRequestHandler());
	}
}
