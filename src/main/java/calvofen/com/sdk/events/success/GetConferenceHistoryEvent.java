/*
 * Carries no history entries; the class is empty and usable only as a type.
 */
package calvofen.com.sdk.events.success;

public class GetConferenceHistoryEvent {
}
