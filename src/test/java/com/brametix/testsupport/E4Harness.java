package com.brametix.testsupport;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.InvocationHandler;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * What the e4 workbench gives the program's parts, on the plain class path: a Display, an
 * IEclipseContext with the event broker ({@link TestEventBroker}, which serves
 * {@code @UIEventTopic} methods), UISynchronize on the Display, a model service that knows
 * {@code find} and {@code getPerspectiveFor} (e4's own needs the extension registry, whose signed
 * jars do not load together on the plain class path), and stand-ins for the command, handler and
 * selection services that throw when used (the tests do not reach the code that uses them).
 *
 * <p>
 * It also watches what opens: the text of every window shown ({@link #shownWindows()}: notices,
 * message dialogs) and every pop-up menu shown ({@link #shownMenus()}). A JFace dialog is closed
 * after a moment and listed in {@link #dismissedDialogs()}, so a modal error dialog fails the test
 * instead of blocking it.
 */
@SuppressWarnings("restriction")
public final class E4Harness implements AutoCloseable {

	public final Display display;
	public final IEclipseContext context;
	public final TestEventBroker broker;
	private final UIEventTopicSupplier supplier;
	private final List<String> shownWindows = new ArrayList<>();
	private final List<Menu> shownMenus = new ArrayList<>();
	private final List<String> dismissedDialogs = new ArrayList<>();

	public E4Harness() {
		display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
		supplier = UIEventTopicSupplier.install();
		supplier.clear();
		broker = new TestEventBroker(display, supplier);
		context = EclipseContextFactory.create("test");
		context.set(IEventBroker.class, broker);
		context.set(UISynchronize.class, new DisplaySynchronize(display));
		context.set(EModelService.class, modelService());
		context.set(ECommandService.class, unused(ECommandService.class));
		context.set(EHandlerService.class, unused(EHandlerService.class));
		context.set(ESelectionService.class, unused(ESelectionService.class));

		display.addFilter(SWT.Show, event -> {
			if (event.widget instanceof Menu menu) {
				shownMenus.add(menu);
			} else if (event.widget instanceof Shell shell) {
				shownWindows.add(texts(shell));
			}
		});
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				if (display.isDisposed()) {
					return;
				}
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.getData() instanceof Dialog) {
						dismissedDialogs.add(texts(shell));
						shell.close();
					}
				}
				display.timerExec(300, this);
			}
		});
	}

	/** The texts of the windows shown so far (title, then labels), oldest first. */
	public List<String> shownWindows() {
		return new ArrayList<>(shownWindows);
	}

	/** The pop-up menus shown so far, oldest first. */
	public List<Menu> shownMenus() {
		return new ArrayList<>(shownMenus);
	}

	/** The texts of the JFace dialogs that were closed unanswered. */
	public List<String> dismissedDialogs() {
		return new ArrayList<>(dismissedDialogs);
	}

	private static String texts(Shell shell) {
		StringBuilder sb = new StringBuilder(shell.getText());
		appendLabels(shell, sb);
		return sb.toString();
	}

	private static void appendLabels(Composite parent, StringBuilder sb) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label label && !label.getText().isEmpty()) {
				sb.append(" | ").append(label.getText());
			} else if (c instanceof Composite composite) {
				appendLabels(composite, sb);
			}
		}
	}

	/** The first control under the root (itself included) of the type that the test accepts, or null. */
	public static <T extends Control> T find(Control root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the UI thread's event loop until the condition holds; false after the time out. */
	public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				sleepBriefly();
			}
		}
		return true;
	}

	/** As {@link #waitUntil}, failing the test with the message after the time out. */
	public void await(String what, BooleanSupplier condition, long timeoutMs) {
		if (!waitUntil(condition, timeoutMs)) {
			fail("within " + timeoutMs + " ms: " + what);
		}
	}

	private static void sleepBriefly() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The model service's find (by element id, under the root and its parts' tool bars) and getPerspectiveFor. */
	private static EModelService modelService() {
		InvocationHandler unused = unusedHandler(EModelService.class);
		return (EModelService) Proxy.newProxyInstance(E4Harness.class.getClassLoader(),
				new Class<?>[] { EModelService.class }, (proxy, method, args) -> switch (method.getName()) {
				case "find" -> findElement((String) args[0], (MUIElement) args[1]);
				case "getPerspectiveFor" -> perspectiveOf((MUIElement) args[0]);
				default -> unused.invoke(proxy, method, args);
				});
	}

	private static MUIElement findElement(String id, MUIElement root) {
		if (root == null) {
			return null;
		}
		if (id.equals(root.getElementId())) {
			return root;
		}
		if (root instanceof MPart part && part.getToolbar() != null) {
			MUIElement found = findElement(id, part.getToolbar());
			if (found != null) {
				return found;
			}
		}
		if (root instanceof MElementContainer<?> container) {
			for (Object child : container.getChildren()) {
				MUIElement found = findElement(id, (MUIElement) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static MPerspective perspectiveOf(MUIElement element) {
		for (MUIElement e = element; e != null; e = e.getParent()) {
			if (e instanceof MPerspective perspective) {
				return perspective;
			}
		}
		return null;
	}

	private static <T> T unused(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(E4Harness.class.getClassLoader(), new Class<?>[] { type },
				unusedHandler(type)));
	}

	private static InvocationHandler unusedHandler(Class<?> type) {
		return (proxy, method, args) -> switch (method.getName()) {
		case "toString" -> "unused " + type.getSimpleName();
		case "hashCode" -> System.identityHashCode(proxy);
		case "equals" -> proxy == args[0];
		default -> throw new UnsupportedOperationException(
				type.getSimpleName() + "." + method.getName() + " is not served in this test");
		};
	}

	@Override
	public void close() {
		supplier.clear();
		context.dispose();
		if (!display.isDisposed()) {
			display.dispose();
		}
	}

	/** The workbench's UISynchronize, on one Display. */
	public static final class DisplaySynchronize extends UISynchronize {
		private final Display display;

		public DisplaySynchronize(Display display) {
			this.display = display;
		}

		@Override
		public void syncExec(Runnable runnable) {
			if (!display.isDisposed()) {
				display.syncExec(runnable);
			}
		}

		@Override
		public void asyncExec(Runnable runnable) {
			if (!display.isDisposed()) {
				display.asyncExec(runnable);
			}
		}

		@Override
		protected boolean isUIThread(Thread thread) {
			return !display.isDisposed() && display.getThread() == thread;
		}

		@Override
		protected void showBusyWhile(Runnable runnable) {
			runnable.run();
		}

		@Override
		protected boolean dispatchEvents() {
			return display.readAndDispatch();
		}
	}
}
