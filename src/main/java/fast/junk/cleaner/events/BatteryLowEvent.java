package fast.junk.cleaner.events;

/**
 * Posted when the battery runs low.
 */
public class BatteryLowEvent {
}
