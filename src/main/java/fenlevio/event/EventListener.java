/*
 * Callback receiving an event kind together with an untyped payload object.
 */
package fenlevio.event;

public interface EventListener {

	public void onEventOccurred(Event event, Object data);

}
