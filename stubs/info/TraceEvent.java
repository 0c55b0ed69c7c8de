// Stand-in for the vendor player SDK's trace event (not served): a type and a message.
package info;

public class TraceEvent {
    private final TraceType type;
    private final String message;

    public TraceEvent(TraceType type, String message) {
        this.type = type;
        this.message = message;
    }

    public TraceType getType() { return type; }

    public String getMessage() { return message; }
}
