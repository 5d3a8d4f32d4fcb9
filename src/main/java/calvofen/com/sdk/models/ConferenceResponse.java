/*
 * Empty model class: it declares no fields, constructors or methods.
 */
package calvofen.com.sdk.models;

public class ConferenceResponse {
}
