package com.drabeza.kiwi.sdk.sync.buffer;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.SdkConfig;
import com.drabeza.kiwi.sdk.sync.buffer.handler.BufferHandler;
import com.drabeza.kiwi.sdk.sync.buffer.model.InvalidSyncBufferItemException;
import com.drabeza.kiwi.sdk.sync.buffer.model.NoSyncBufferItemsException;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferItem;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferRegistrationException;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.buffer.repository.SyncBufferRepository;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Persistent queue of sync tasks, at most one stored per SyncBufferType. Each task is run by its
 * type's BufferHandler and deleted once the handler reports success.
 */
public class SyncBufferManager {
	
	private final Context context;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private SyncBufferRepository repository;
	private SdkConfig configManager;

	private static SyncBufferManager instance;

	private SyncBufferManager(Context context) {
		this.context = context;
		this.repository = new SyncBufferRepository(context);
		this.configManager = SdkConfig.getInstance(context);
	}

	public synchronized static SyncBufferManager getInstance(Context context) {
		if (instance == null) {
			instance = new SyncBufferManager(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Runs every pending item whose type is due at this frequency. Failed items stay queued for a
	 * later call, and only invalid items are dropped. Two frequency runs never overlap.
	 */
	public synchronized void synchronizeByFrequency(SyncFrequency frequency) {
		try {
			for (final SyncBufferItem item : loadPendingItems()) {
				try {
					validateItem(item);
					if(matchesFrequency(item, frequency)) {
						processItem(item);
					} else {
						KLog.d(this, "KIWI_SDK",
                                "SyncBufferItem {2} will not be processed now " +
								"because the current frequency is {0} and the frequency of the item is {1}.",
                                frequency, item.getSyncBufferType().getFrequency(), item.getSyncBufferType().name());
					}
				} catch (InvalidSyncBufferItemException e) {
					// An item with no type or no handler can never succeed, so it is deleted
					// rather than retried.
					KLog.w(this, "KIWI_SDK", "SyncBufferItem is invalid and will be removed!");
					removeItem(e.getSyncBufferItem());
				}
			}
		} catch (NoSyncBufferItemsException e) {
			// An empty queue is signalled by this exception and is a normal outcome.
			KLog.d(this, "KIWI_SDK", "No syncBufferItems found for synchronizing!");
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "FAILED to synchronize buffer. message={0}", e.getMessage(), e);
        }
	}
	
	private boolean matchesFrequency(SyncBufferItem item, SyncFrequency frequency) {
		return item.getSyncBufferType() != null && 
				frequency == item.getSyncBufferType().getFrequency();
	}

	/**
	 * Returns true when the handler reports success, whether or not the row was deleted. Handler
	 * errors are logged and leave the item queued; only validation failures are thrown.
	 */
	private boolean processItem(SyncBufferItem syncBufferItem)
			throws InvalidSyncBufferItemException {
		
		KLog.w(this, "KIWI_SDK", "Processing syncBufferType: {0}",
                syncBufferItem.getSyncBufferType().name());

		// Validation sits outside the try so an invalid item reaches the caller instead of being
		// logged as a sync failure.
		validateItem(syncBufferItem);
		boolean removeItem = false;
		long startTime = System.currentTimeMillis();
		try {
			// A new handler is created by reflection for each item, so handler classes need an
			// accessible no-arg constructor. A failure here is caught below and leaves the item
			// queued.
			BufferHandler synchronizer = createHandler(syncBufferItem);
			synchronizer.initialize(this.context);
			
			boolean success = synchronizer.sync(syncBufferItem.getExtraData());
			
			KLog.d(this, "KIWI_SDK", "SyncBufferType={0}, handle result={1}.",
                    syncBufferItem.getSyncBufferType().name(),
                    success);
			
			if(success) {
				KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} was handled successfully!",
                        syncBufferItem.getSyncBufferType().name());
				removeItem(syncBufferItem);
				removeItem = true;
			} else {
				KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} was NOT handled successfully.",
                        syncBufferItem.getSyncBufferType().name());
			}
		} catch (Exception e) {
			KLog.d(this, "KIWI_SDK", 
					"SyncBufferItem with type {0} was NOT handled successfully. message={1}",
                            syncBufferItem.getSyncBufferType().name(),
                            e.getMessage(),
                            e);
			
			
		} finally {
			KLog.d(this, "KIWI_SDK", 
					"Sync finished. SyncBufferType: {0}. Time spent: {1} ms.", 
						syncBufferItem.getSyncBufferType().name(),
						System.currentTimeMillis() - startTime);
		}
		
		return removeItem;
	}
	
	private void validateItem(SyncBufferItem syncBufferItem)
			throws InvalidSyncBufferItemException {
		if(syncBufferItem.getSyncBufferType() == null ||
				syncBufferItem.getSyncBufferType().getSyncBufferHandler() == null) {
			throw new InvalidSyncBufferItemException(syncBufferItem);
		}
	}
	
	private BufferHandler createHandler(SyncBufferItem syncBufferItem)
			throws InvalidSyncBufferItemException {
		
		final Class<? extends BufferHandler> syncBufferHandler = syncBufferItem
				.getSyncBufferType().getSyncBufferHandler();
		try {
			return syncBufferHandler.newInstance();
		} catch (Exception e) {
			throw new InvalidSyncBufferItemException(syncBufferItem);
		}
	}
	
	/**
	 * An item without an id was never inserted, so it is only logged; a zero delete count means no
	 * row matched.
	 */
	private void removeItem(SyncBufferItem syncBufferItem) {
		if(syncBufferItem.getId() == null) {
			KLog.d(this, "KIWI_SDK", "SyncBufferItem has no id, so it will not be removed!");
		} else if(repository.delete(syncBufferItem.getId()) > 0) {
			KLog.d(this, "KIWI_SDK", "SyncBufferItem was removed!");
		} else {
			KLog.w(this, "KIWI_SDK", "SyncBufferItem was NOT removed! SyncBufferItem={0}", syncBufferItem);
		}
	}
	
	/**
	 * Never returns an empty set; an empty queue is reported as NoSyncBufferItemsException.
	 */
	private Set<SyncBufferItem> loadPendingItems()
			throws NoSyncBufferItemsException {
		final Set<SyncBufferItem> items = repository.findPending(SyncBufferItem
				.pendingFilter());
		
		if(items == null || items.size() <= 0) {
			throw new NoSyncBufferItemsException();
		} else {
			KLog.d(this, "KIWI_SDK", "{0} syncBufferItem(s) recovered from database.", items.size());
		}
		
		return items;
	}
	
	/**
	 * Registrations run on one background thread, one at a time, in submission order.
	 */
	public void registerAsync(final SyncBufferType syncBufferType, final boolean process) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				registerAndProcess(syncBufferType, process, null);
			}
		});
	}

	public boolean register(final SyncBufferType syncBufferType) {
		return registerAndProcess(syncBufferType, true, null);
	}
	
	/**
	 * Inserts an item only when none of this type is stored yet. A negative insert id counts as
	 * failure and skips processing.
	 */
	private boolean registerAndProcess(final SyncBufferType syncBufferType, 
			final boolean process, final Map<String, String> extraData) {
		
		boolean success = false;
		
		if(syncBufferType != null && SyncBufferType.INVALID != syncBufferType) {
			try {
				
				final SyncBufferItem item = new SyncBufferItem()
						.withSyncBufferType(syncBufferType)
						.withExtraData(extraData);
				
				final SyncBufferItem stored = repository.findByType(syncBufferType);
				if(stored != null) {
					KLog.d(this, "KIWI_SDK", 
							"syncBufferItem with type: {0} already exists on database.", 
								syncBufferType.name());
					item.withId(stored.getId());
				} else {
					KLog.d(this, "KIWI_SDK", 
							"syncBufferItem with type {0} does not exists on database and will be inserted.", 
								syncBufferType.name());
					
					final int id = repository.insert(item);
					if(id < 0) {
						throw new SyncBufferRegistrationException(
								"SyncBufferType was not registered with success in database.");
					} else {
						item.withId(id);
						KLog.d(this, "KIWI_SDK", "syncBufferItem with type {0} was registered successfully!", syncBufferType.name());
					}
				}
				if (process) {
					try {
						success = processItem(item);
					} catch (InvalidSyncBufferItemException e) {
						KLog.e(this, "KIWI_SDK",
								"SyncBufferItem is invalid! message={0}", e.getMessage());
					}
				}
				
			} catch (Exception e) {
				KLog.e(this, "KIWI_SDK",
						"FAILED to registerAsync new syncBufferItem! message={0}",
						e.getMessage(),
						e);
            }
		} else {
			KLog.w(this, "KIWI_SDK", "Invalid syncBufferType! The item will be ignored.");
		}
		
		return success;
	}
	
	public boolean exists(final SyncBufferType syncBufferType) {
		return repository.findByType(syncBufferType) != null;
	}
}
