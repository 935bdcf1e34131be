package net.nightwhistler.pageturner.sync;

/**
 * Thrown by a ProgressService when the stored progress can't be read or written.
 */
public class AccessException extends Exception {

    public AccessException(String message) {
        super(message);
    }
}
