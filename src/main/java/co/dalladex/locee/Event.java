/*
 * Extends Location with an arbitrary payload object. Two events are equal only when they share the
 * exact runtime class, pass Location's equality and hold equal payloads, and hashCode folds the
 * payload into Location's hash to match.
 */
package co.dalladex.locee;

import java.util.Objects;

public class Event extends Location {
    private Object eventValue;

    public Event(double latitude, double longitude, double speed, double accuracy, double timestamp, Object eventValue) {
        super(latitude, longitude, speed, accuracy, timestamp);
        this.eventValue = eventValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means an Event never equals a plain Location, keeping equals
        // symmetric across the hierarchy.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Event event = (Event) o;
        return Objects.equals(eventValue, event.eventValue);
    }

    @Override
    public String toString() {
        // Prints "null" when eventValue is null.
        return "" + super.toString() +
                " eventValue=" + Objects.toString(eventValue);
    }

    public Object getEventValue() {
        return eventValue;
    }

    @Override
    public int hashCode() {
        // Nests the superclass hash as one element, so a null payload still contributes a stable
        // value.
        return Objects.hash(super.hashCode(), eventValue);
    }
}
