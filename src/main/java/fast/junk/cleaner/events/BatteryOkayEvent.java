package fast.junk.cleaner.events;

/**
 * Posted when the battery is okay again after running low.
 */
public class BatteryOkayEvent {
}
