package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.ApiEndpoint;
import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserIdentityManager;
import com.drabeza.kiwi.sdk.event.model.EventAvroMarshaller;
import com.drabeza.kiwi.sdk.event.model.EventBundle;
import com.drabeza.kiwi.sdk.event.model.EventBundleBuilder;
import com.drabeza.kiwi.sdk.event.model.EventException;
import com.drabeza.kiwi.sdk.event.model.EventTO;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.util.http.CompressPolicy;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.HttpRequestExecutor;
import com.drabeza.kiwi.sdk.util.http.JsonBodyMarshaller;
import com.drabeza.kiwi.sdk.util.http.Request;
import com.drabeza.kiwi.sdk.util.http.RequestHandlerWithoutResult;
import com.drabeza.kiwi.sdk.util.http.Response;
import com.drabeza.kiwi.sdk.util.http.builder.BasicUrlBuilder;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.Callable;

/**
 * Handler that sends the stored events from the local storage to the remote
 * KIWI API and deletes the sent events from the local storage.
 */
public class EventSendHandler implements BufferHandler {

	/** Persistent storage for events */
	private EventRepository eventRepository;

	/** Various configuration */
	private SdkConfig configContext;

	/** Managed object with user information */
	private UserIdentityManager userContext;

	/** Managed object with device information */
	private DeviceInfo deviceContext;

	/** Marshall header (json) and body (bundle) to string format */
	private RequestBodyMarshaller<EventBundle> marshaller;

	/** Android application context */
	private Context context;

	@Override
	public void initialize(Context context) {
		this.context = context;
		this.deviceContext = DeviceInfo.getInstance(context);
		this.userContext = UserIdentityManager.getInstance(context);
		this.configContext = SdkConfig.getInstance(context);

		// Any serialization type other than AVRO falls back to JSON for the event bundle body.
		switch (this.configContext.getSerializationType()) {
		case AVRO:
			this.marshaller = new EventAvroMarshaller();
			break;
		default:
			this.marshaller = new JsonBodyMarshaller<EventBundle>();
			break;
		}

		this.eventRepository = new EventRepository(context);
	}

	@Override
	public boolean sync(Map<String, String> command) {
		// The load, bundle and send steps run inside the callable passed to postRequest, not on
		// the calling path directly. sync returns false whatever the send outcome.
		HttpRequestExecutor.postRequest("send-events", this.context, null,
				new Callable<Void>() {

					public Void sendEvents() throws Exception {
						// load events from database
						SortedSet<EventTO> events = loadEvents();

						// With a null or empty result no bundle is built and no request is made,
						// so nothing is deleted either.
						if (events != null && events.size() > 0) {
							// build bundle, based on context and events
							EventBundle bundle = EventBundleBuilder.create()
									.withEvents(events)
									.withUserContext(userContext)
									.withDeviceContext(deviceContext).build();

							// The same set that went into the bundle is passed on, so deletion
							// after success is bounded by what was actually sent.
							sendBundle(bundle, events);
						}

						return null;
					}

					@Override
					public Void call() throws Exception {
						return sendEvents();
					}

				});

		return false;
	}

	/**
	 * @throws EventException
	 *             If an error occurred trying to recover events from the local
	 *             storage
	 */
	private SortedSet<EventTO> loadEvents() throws EventException {
		// Events are read using the configured sync interval in minutes as the argument to
		// getEvents.
		SortedSet<EventTO> events = this.eventRepository
				.getEvents(configContext.getSyncIntervalMinutes());

		KLog.d(this, "KIWI_SDK",
				"{0} event(s) recovered from database.", events.size());

		return events;
	}

	/**
	 * @param bundle
	 *            Bundle to send to server
	 * @param eventsToDelete
	 *            Events to be deleted after send to server
	 */
	private void sendBundle(EventBundle bundle,
			final SortedSet<EventTO> eventsToDelete) {
		String url = this.configContext.buildUrl(ApiEndpoint.EVENT);

		Request request = new Request("send-events", new BasicUrlBuilder(url)
				.build())
				.withBody(bundle, this.marshaller, CompressPolicy.GZIP_IF_BETTER)
				.withHeaders(
						Headers.create().withApplicationKey(
								this.configContext.getApplicationKey()));

		request.doPost(new RequestHandlerWithoutResult() {

			@Override
			public void handleSuccess(Response response) {
				// Deletes stored events up to the sequential id of the last element of the sent
				// sorted set. For example, if that last event has id 42, every event up to id 42
				// is removed in one call.
				int deleted = eventRepository
						.deleteEventsUpTo(eventsToDelete.last()
								.getSequentialEventId());

				KLog.d(this, "KIWI_SDK", String.format(
						"Events (%d) cleaned.", deleted));
			}

			// Nothing is deleted on an HTTP error, so the same events are loaded and sent again on
			// a later sync.
			@Override
			public void handleError(Response response) {
				// http error
			}
		});
	}
}
