package com.evtenia.cryptostudio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the program's windows from a test, the way a user would: waits for a window to show,
 * then fills its fields and presses its buttons on the event thread.
 */
public class Gui {
	private static final long TIMEOUT = 60000;

	/** Runs on the event thread and waits for the result. */
	public static <T> T edt(final Callable<T> task) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return task.call();
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(task.call());
				} catch (Exception exp) {
					failure.set(exp);
				}
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** Starts a command on the event thread without waiting, as a click does. */
	public static void click(Runnable command) {
		SwingUtilities.invokeLater(command);
	}

	/** Waits until the condition holds; a condition that throws does not hold yet. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			try {
				if (edt(condition))
					return;
			} catch (Exception notYet) {
				if (System.currentTimeMillis() > end)
					throw notYet;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out");
			Thread.sleep(50);
		}
	}

	/** Waits until a window of the type shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Window> T waitFor(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return (T) w;
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " showed");
	}

	/** Waits until no window of the type shows. */
	public static void waitGone(Class<? extends Window> type) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			boolean showing = false;
			for (Window w : Window.getWindows())
				showing |= type.isInstance(w) && w.isShowing();
			if (!showing)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " still shows");
	}

	/** Waits for a message or question, answers it with the value, and returns its message. */
	public static String answer(final Object value) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				final JOptionPane pane = w.isShowing() ? find((Container) w, JOptionPane.class) : null;
				if (pane != null)
					return edt(new Callable<String>() {
						public String call() {
							pane.setValue(value);
							return String.valueOf(pane.getMessage());
						}
					});
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No message showed");
	}

	/** Waits for a file chooser and approves the file, or cancels when it is null. */
	public static void choose(final java.io.File file) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				final JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find((Container) w, JFileChooser.class) : null;
				if (chooser != null) {
					edt(new Callable<Object>() {
						public Object call() {
							if (file == null)
								chooser.cancelSelection();
							else {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							}
							return null;
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No file chooser showed");
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Reads a field of a window by its name. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException exp) {
				// look in the superclass
			} catch (IllegalAccessException exp) {
				throw new IllegalStateException(exp);
			}
		throw new IllegalArgumentException("No field " + name);
	}

	public static AbstractButton button(Object owner, String name) {
		return field(owner, name);
	}

	public static JTextComponent text(Object owner, String name) {
		return field(owner, name);
	}

	/** The texts of the labels and text components, one a line. */
	public static String texts(Container root) {
		StringBuilder sb = new StringBuilder();
		for (Component c : root.getComponents())
			if (c instanceof JLabel)
				sb.append(((JLabel) c).getText()).append('\n');
			else if (c instanceof JTextComponent)
				sb.append(((JTextComponent) c).getText()).append('\n');
			else if (c instanceof Container)
				sb.append(texts((Container) c));
		return sb.toString();
	}

	/** Opens the main window, as the program does, but one that leaves the tests running when closed. */
	public static CryptoStudio studio() throws Exception {
		return edt(() -> {
			CryptoStudio studio = new CryptoStudio(true);
			studio.setVisible(true);
			return studio;
		});
	}

	/** Waits until the window's background work ends. */
	public static void idle(CryptoStudio studio) throws Exception {
		waitUntil(() -> !studio.getGlassPane().isVisible());
	}
}
