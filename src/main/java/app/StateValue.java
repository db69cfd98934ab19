/*
 * Pairs a processing state with an integer value in a holder with final fields; toString prints
 * both, e.g. "state=Done, value=3".
 */
package app;

public final class StateValue {
    public final State state;
    public final int value;

    public StateValue(State state, int value) {
        this.state = state;
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "state=" + this.state + ", value=" + this.value;
    }

    public enum State {
        Init,
        Processing,
        Done,
        Error
    }
}
