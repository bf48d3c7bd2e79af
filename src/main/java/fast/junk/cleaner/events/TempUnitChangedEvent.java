package fast.junk.cleaner.events;

/**
 * Posted when the temperature unit setting changes; receivers read the unit themselves.
 */
public class TempUnitChangedEvent {
}
