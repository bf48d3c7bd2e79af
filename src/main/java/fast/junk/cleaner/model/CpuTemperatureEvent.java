package fast.junk.cleaner.model;

/**
 * The CPU temperature in degrees Celsius, posted by BackgroundTaskManager.
 */
public class CpuTemperatureEvent {
    public final double temperature;

    public CpuTemperatureEvent(double temperature) {
        this.temperature = temperature;
    }
}
