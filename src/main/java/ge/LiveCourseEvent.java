package ge;

/** Posted when a live course is on: the launcher opens the course centre's live courses. */
public class LiveCourseEvent {
}
