// Stand-in for the vendor player SDK's trace event types (not served).
package info;

public enum TraceType {
    DemuxerTraceID
}
