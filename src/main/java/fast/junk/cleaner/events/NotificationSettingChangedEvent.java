package fast.junk.cleaner.events;

/**
 * Posted when the notification setting is toggled; receivers read the setting themselves.
 */
public class NotificationSettingChangedEvent {
}
