package unnamed;

/**
 * Receives the answer of a RegistrationTask.
 */
public interface DialogListener {
    void onRegistrationSucceeded(RegistrationTask source);

    void onRegistrationFailed(RegistrationTask source, String reason);
}
