/*
 * Keeps an undo stack of snapshots of chosen properties of registered components and restores them
 * on request. recordState reads each tracked component's get and is methods through reflection;
 * the newest snapshot is held aside and pushed onto history only by the next recordState, so
 * history holds earlier states. goBack pops the last snapshot, calls the matching setters and
 * fires buttons' action listeners, while the restoring flag blocks recordState calls those
 * listeners trigger. Registered back buttons call goBack and are enabled or disabled as history
 * fills or empties.
 */
package fenlevio.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

public class EditHistory {

	private HashSet<JButton> backRequestButtons = new HashSet<JButton>();

	/**
	 * Matched after lowercasing the name that follows "get" or "is", so getValue, isEnabled and
	 * isSelected all count.
	 */
	private List<String> interestingProperties = Arrays.asList("enabled", "value", "selected", "clip");

	boolean wasBack = false;

	private boolean restoring = false;

	/**
	 * Stack of snapshots, oldest first; each maps a component to its property names and values.
	 */
	LinkedList<HashMap<JComponent, HashMap<String, Object>>> history = new LinkedList<HashMap<JComponent, HashMap<String, Object>>>();

	LinkedList<JComponent> elementsToTrack = new LinkedList<JComponent>();

	/**
	 * Snapshot of the current state, pushed onto history only when the next state is recorded.
	 */
	private HashMap<JComponent, HashMap<String, Object>> latesthistoryEntry = null;

	public void addElementToTrack(JComponent c) {
		elementsToTrack.add(c);
	}

	public void recordState() {

		// Skipped during goBack so listeners fired while restoring don't record new snapshots.
		if (restoring) {
			return;
		}

		wasBack = false;

		if (latesthistoryEntry != null) {
			enableBackButtons();
			history.add(latesthistoryEntry);
		}
		latesthistoryEntry = new HashMap<JComponent, HashMap<String, Object>>();
		for (JComponent c : elementsToTrack) {
			HashMap<String, Object> objProperties = new HashMap<String, Object>();

			for (Method m : c.getClass().getMethods()) {
				String methodName = null;
				if (m.getName().startsWith("get")) {
					// The key keeps its original case, such as "Enabled", so goBack can form the
					// setter name by prefixing "set".
					methodName = m.getName().substring(3);
				} else if (m.getName().startsWith("is")) {
					methodName = m.getName().substring(2);
				}
				if (methodName != null && interestingProperties.contains(methodName.toLowerCase())) {
					try {
						// A matching getter that takes parameters throws here; the exception is
						// printed and that property is skipped.
						Object value = m.invoke(c, (Object[]) null);
						objProperties.put(methodName, value);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			latesthistoryEntry.put(c, objProperties); // پشته ایست به صورتی که مدخل های حاوی به حالت های شی های مذکور را در بر داره و لذا هنگام حذف آخرین هر مدخل، باید همه شی ها به حالت قبل خود برگشت داده شوند و نه فقط نوع تغییر خاصی از یک شی خاص.
		}

	}

	public void goBack() {

		restoring = true;
		try {
			if (history.size() > 0)
				latesthistoryEntry = history.pollLast();

			if (history.size() == 0) {
				disableBackButtons();
			}

			for (JComponent jc : elementsToTrack) {
				HashMap<String, Object> values = latesthistoryEntry.get(jc);
				for (String propName : values.keySet()) {
					Object value = values.get(propName);
					try {
						// The try covers the whole setter loop: if one same-named setter fails,
						// later overloads for that property are skipped, but other properties are
						// still restored.
						for (Method m : jc.getClass().getMethods()) {
							if (m.getName().equals("set" + propName)) {
								if (m.getParameterTypes().length == 1) {
									m.invoke(jc, value);
									
									if(jc instanceof AbstractButton) {
										// Listeners run after each setter call, so once for every
										// restored property of a button.
										for(ActionListener al:((AbstractButton)jc).getActionListeners()) {
											al.actionPerformed(new ActionEvent(jc,0,""));
										}
									}
									
								}
							}
						}
					}
					catch (Exception e) {

						e.printStackTrace();

					}
				}
			}

		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached on every path because all throwables are caught above.
		restoring = false;

	}

	public void addBackButton(JButton backButton) {
		backButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				goBack();
			}
		});
		backRequestButtons.add(backButton);
		// A newly added button starts disabled unless the history already holds a snapshot.
		if (history.size() == 0) {
			backButton.setEnabled(false);
		}

	}

	private void enableBackButtons() {

		for (JButton backButton : backRequestButtons) {
			backButton.setEnabled(true);
		}

	}

	private void disableBackButtons() {
		for (JButton backButton : backRequestButtons) {
			backButton.setEnabled(false);
		}

	}

}
