package jalterix;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Collects the events of one pull and hands them to the observers.
 */
public class EventObservable extends Observable {
	public List eventBuf = new ArrayList();

	public void notifyEvtReady() {
		List events = new ArrayList(eventBuf);
		eventBuf.clear();
		setChanged();
		notifyObservers(events);
	}
}
