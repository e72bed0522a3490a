/*
 * Intercepts every AWT event application-wide by pushing a custom EventQueue onto the system
 * queue. That queue first passes each event to listeners registered for its exact runtime class
 * and then dispatches it normally. Listeners live in a static map that is read on every dispatch,
 * so registrations made before or after init both take effect once init has run.
 */
package fenlevio.tools;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class AWTEventQueue {

	private static HashMap<Class<? extends AWTEvent> , LinkedList<AWTEventListener>> listeners = new HashMap<Class<? extends AWTEvent>, LinkedList<AWTEventListener>>();
	
	public static void init() {

		// The push is deferred to the event dispatch thread with invokeLater, so init itself
		// returns before the queue is replaced.
		SwingUtilities.invokeLater(new Runnable() {
			

			public void run() {
				EventQueue queue = new EventQueue() {

					@Override
					protected void dispatchEvent(AWTEvent event) {						
						
						for(Class<? extends AWTEvent> eventClass : listeners.keySet()) 
						{
							// Matching uses class identity, not instanceof, so a listener
							// registered for MouseEvent does not see a MouseWheelEvent.
							if (event.getClass() == eventClass) 
							{
								for(AWTEventListener listener : listeners.get(eventClass)) {
									listener.onAWTEvent(event);
								}							
							}
						}
						// Listeners run before normal dispatch, so they see each event before any
						// component handles it.
						super.dispatchEvent(event);
					}
				};

				Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
			}
		});

	}

	public static void addEventListener(AWTEventListener listener, Class<? extends AWTEvent> eventType) {
		LinkedList<AWTEventListener> listenrsList = listeners.get(eventType);
		if(listenrsList == null)
		{
			listenrsList = new LinkedList<AWTEventListener>();
			listeners.put(eventType, listenrsList);
		}
		// The same listener added twice is kept twice and called twice for each matching event.
		listenrsList.add(listener);
	}

}
