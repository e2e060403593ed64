package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.newsletter.model.NewsletterSubscription;
import com.drabeza.kiwi.sdk.newsletter.repository.NewsletterRepository;
import com.drabeza.kiwi.sdk.util.http.BooleanRequestHandler;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * This handler tries to subscribe all the stored emails to the newsletter on
 * KIWI Server using http protocol.
 */
public class NewsletterSubscribeHandler implements BufferHandler {

	/** Persistent storage for newsletter emails */
	private NewsletterRepository newsletterRepository;

	/** Managed object with user information */
	private UserIdentityManager userContext;

	/** Managed object with device information */
	private DeviceInfo deviceContext;

	/** Various configuration */
	private SdkConfig configContext;

	/** Marshall header (json) and body (bundle) to string format */
	private RequestBodyMarshaller<NewsletterSubscription> marshaller;

	/** Android application context */
	private Context context;

	@Override
	public void initialize(Context context) {
		// initialize attributes
		this.context = context;
		this.newsletterRepository = new NewsletterRepository(context);
		this.userContext = UserIdentityManager.getInstance(context);
		this.deviceContext = DeviceInfo.getInstance(context);
		this.configContext = SdkConfig.getInstance(context);
		this.marshaller = new JsonBodyMarshaller<NewsletterSubscription>();
	}

	@Override
	public boolean sync(Map<String, String> command) {
		boolean success = HttpRequestExecutor.postRequest(
				"newsletter-subscribe", this.context, false,
				new Callable<Boolean>() {

					// This handler only reads the repository. Stored emails are not removed here
					// after a successful subscribe.
					public Boolean subscribeAllEmails() throws Exception {

						// load stored emails list
						Set<String> emails = NewsletterSubscribeHandler.this.newsletterRepository
								.getEmails();

						// if there's not emails stored, complete the operation
						// successfully
						if (emails.isEmpty()) {
							KLog.d(this,
									"KIWI_SDK",
									"No email has been found on repository, then will not be sent to remote in order to subscribe to newsletter");
							return true;
						}

						// counter how many where sent
						int sentEmail = 0;

						// process all the emails
						for (String email : emails) {
							// Each email is posted separately. An exception counts the same as a
							// false result: the email is simply not counted as sent.
							try {
								boolean send = subscribeEmail(email);

								if (send) {
									sentEmail++;
								}
							} catch (Exception e) {
								KLog.e(this, "KIWI_SDK",
										"Error processing email {0}", email);
							}
						}

						// if not all emails were sent to remote, report
						// failure
						boolean success = true;

						// Success requires every email to be sent. For example, with 4 emails and
						// 3 accepted, "1/4" is logged and false is returned.
						if (sentEmail < emails.size()) {
							KLog.d(this, "KIWI_SDK",
									"{0}/{1} was NOT send to remote.",
									emails.size() - sentEmail, emails.size());
							success = false;
						} else {
							KLog.d(this, "KIWI_SDK",
									"Email was subscribe to newsletter successfully");
							success = true;
						}

						return success;
					}

					@Override
					public Boolean call() throws Exception {
						return subscribeAllEmails();
					}

				});

		return success;
	}

	/**
	 * Sends one email to the remote newsletter subscription.
	 */
	private boolean subscribeEmail(String email) {

		// App install id and user id are taken from the contexts at send time; only the email
		// comes from storage.
		NewsletterSubscription request = new NewsletterSubscription()
				.withAppInstallId(this.deviceContext.getAppInstallId())
				.withUserId(this.userContext.getUserId()).withEmail(email);

		String url = this.configContext
				.buildUrl(ApiEndpoint.NEWSLETTER_SUBSCRIBE);

		return new Request("newsletter-subscribe", new BasicUrlBuilder(url)
				.build())
				.withBody(request, this.marshaller, CompressPolicy.GZIP_IF_BETTER)
				.withHeaders(
						Headers.create().withApplicationKey(
								this.configContext.getApplicationKey()))
				.doPost(new BooleanRequestHandler());
	}

}
