/*
 * Names the actions a launch can perform on a seed.
 */
package name.cyvoria.appdialer.launch;

public enum Action {
    DEFAULT, LAUNCH, CALL, SMS, INFO, DELETE, EDIT, PIN_HOME, ON_GOOGLE_PLAY
}
