package com.brametix.testsupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.eclipse.e4.ui.di.UIEventTopic;

/**
 * The {@code @UIEventTopic} supplier of the workbench, for the plain class path. In the workbench
 * the supplier is an OSGi service that subscribes each injected method to EventAdmin; here the
 * {@link TestEventBroker} hands its events to {@link #deliver}. Delivery works as e4's own
 * (EventObjectSupplier): the event is made current for its topic, the requestor re-resolves its
 * arguments and is executed, so e4's injector decides which methods take the data.
 *
 * <p>
 * It is registered where e4's injector looks suppliers up ({@link ProviderHelper}'s table, keyed by
 * the qualifier's class name), which it reaches as a subclass.
 */
@SuppressWarnings("restriction")
public final class UIEventTopicSupplier extends ExtendedObjectSupplier {

	private static final UIEventTopicSupplier INSTANCE = new UIEventTopicSupplier();

	private final Map<IRequestor, String> subscriptions = new HashMap<>();
	private final Map<String, Object> current = new HashMap<>();

	private UIEventTopicSupplier() {
	}

	/** The one supplier, registered with e4's injector on first use. */
	public static synchronized UIEventTopicSupplier install() {
		Registrar.register(UIEventTopic.class.getName(), INSTANCE);
		return INSTANCE;
	}

	@Override
	public synchronized Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
		UIEventTopic qualifier = descriptor.getQualifier(UIEventTopic.class);
		if (qualifier == null || qualifier.value().isEmpty()) {
			return IInjector.NOT_A_VALUE;
		}
		String topic = qualifier.value();
		if (track) {
			subscriptions.put(requestor, topic);
		} else {
			subscriptions.remove(requestor);
		}
		return current.containsKey(topic) ? current.get(topic) : IInjector.NOT_A_VALUE;
	}

	/** Runs every injected method subscribed to the topic with the data; call on the UI thread. */
	public void deliver(String topic, Object data) {
		List<IRequestor> requestors = new ArrayList<>();
		synchronized (this) {
			subscriptions.entrySet().removeIf(e -> !e.getKey().isValid());
			subscriptions.forEach((requestor, t) -> {
				if (t.equals(topic)) {
					requestors.add(requestor);
				}
			});
		}
		for (IRequestor requestor : requestors) {
			if (!requestor.isValid()) {
				continue;
			}
			synchronized (this) {
				current.put(topic, data);
			}
			try {
				requestor.resolveArguments(false);
			} finally {
				synchronized (this) {
					current.remove(topic);
				}
			}
			requestor.execute();
		}
	}

	/** Forgets all subscriptions (the objects of one test are not served in the next). */
	public synchronized void clear() {
		subscriptions.clear();
		current.clear();
	}

	private static final class Registrar extends ProviderHelper {
		static void register(String qualifier, ExtendedObjectSupplier supplier) {
			synchronized (extendedSuppliers) {
				extendedSuppliers.put(qualifier, supplier);
			}
		}
	}
}
