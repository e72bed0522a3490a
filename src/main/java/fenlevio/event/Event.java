/*
 * Kinds of application events passed to EventListener.onEventOccurred.
 */
package fenlevio.event;

public enum Event {

	FRAME, PATIENT_CHOSEN, EXAM_TREE_SELECTION_CHANGED, EXAMINATION_COMPLETED, EXAMINATION_IN_PROGRESS, EXAMINATION_STARTED, EXAMINATION_CANCELLED, PATIENT_CHANGED

}
