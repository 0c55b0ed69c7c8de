package pay.freelogin;

/** Stand-in for the payment module's string check. */
public class CommonUtils {

    /** Whether {@code text} has content. */
    public static boolean checkString(String text) {
        return text != null && !text.isEmpty();
    }
}
