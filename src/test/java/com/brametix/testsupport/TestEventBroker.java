package com.brametix.testsupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.EventHandler;

/**
 * The workbench's event broker on the plain class path, for {@code @UIEventTopic} methods (through
 * {@link UIEventTopicSupplier}): {@code post} delivers later on the UI thread, {@code send} at once
 * (through the UI thread when called from another one). Every event is also kept for the test to
 * read ({@link #data}). Handlers subscribed by hand are not served (the program has none).
 */
public final class TestEventBroker implements IEventBroker {

	private record Posted(String topic, Object data) {
	}

	private final Display display;
	private final UIEventTopicSupplier supplier;
	private final List<Posted> events = new ArrayList<>();

	TestEventBroker(Display display, UIEventTopicSupplier supplier) {
		this.display = display;
		this.supplier = supplier;
	}

	@Override
	public boolean send(String topic, Object data) {
		remember(topic, data);
		if (display.getThread() == Thread.currentThread()) {
			deliver(topic, data);
		} else {
			display.syncExec(() -> deliver(topic, data));
		}
		return true;
	}

	@Override
	public boolean post(String topic, Object data) {
		remember(topic, data);
		if (!display.isDisposed()) {
			display.asyncExec(() -> deliver(topic, data));
		}
		return true;
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		throw new UnsupportedOperationException("subscribe: not served in the tests");
	}

	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headers) {
		throw new UnsupportedOperationException("subscribe: not served in the tests");
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		return false;
	}

	/** The data of the events handed to the broker on this topic so far, oldest first. */
	public synchronized List<Object> data(String topic) {
		return events.stream().filter(p -> p.topic().equals(topic)).map(Posted::data).toList();
	}

	private synchronized void remember(String topic, Object data) {
		events.add(new Posted(topic, data));
	}

	private void deliver(String topic, Object data) {
		if (!display.isDisposed()) {
			supplier.deliver(topic, data);
		}
	}
}
