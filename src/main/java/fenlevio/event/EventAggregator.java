package fenlevio.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Hands each event to the listeners registered for it, at once, on the caller's thread, in the
 * order they registered. Listeners may register and leave from any thread, even during an event.
 */
@Component
public class EventAggregator {

	private final Map<Event, List<EventListener>> listeners = new ConcurrentHashMap<Event, List<EventListener>>();

	public void addEventListener(Event event, EventListener listener) {
		listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<EventListener>()).add(listener);
	}

	/**
	 * Removes the listener from every event.
	 */
	public void removeEventListener(EventListener listener) {
		for (List<EventListener> list : listeners.values()) {
			list.remove(listener);
		}
	}

	public void triggerEvent(Event event, Object data) {
		List<EventListener> list = listeners.get(event);
		if (list != null) {
			for (EventListener listener : list) {
				listener.onEventOccurred(event, data);
			}
		}
	}
}
