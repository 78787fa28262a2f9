// Replacement for the loading-button library (outside code, not served by any registry here):
// the states a CircularProgressButton passes through.
package br.com.simplepass.loadingbutton.presentation;

public enum State {
    IDLE, PROGRESS, DONE
}
