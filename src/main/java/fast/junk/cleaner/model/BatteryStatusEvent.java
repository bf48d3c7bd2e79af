package fast.junk.cleaner.model;

/**
 * One ACTION_BATTERY_CHANGED snapshot, filled field by field by BatteryStatusReceiver.
 */
public class BatteryStatusEvent {
    public int level;
    public int scale;
    public int plugged;
    public int health;
    public int status;
    /** Tenths of a degree Celsius. */
    public int temperature;
    public int voltage;
    public boolean present;
    public String technology;
    public long timestamp;
}
