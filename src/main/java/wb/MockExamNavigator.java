/*
 * Both public methods funnel into one private start, which launches MockExamActivity with the exam
 * type, user key and limited flag as extras; the shared instance holds no state.
 */
package wb;

import android.content.Context;
import android.content.Intent;

/** Opens the mock exam: the limited one open to everyone, or the full one. */
public class MockExamNavigator {
    private static final MockExamNavigator INSTANCE = new MockExamNavigator();

    public static MockExamNavigator getInstance() {
        return INSTANCE;
    }

    public void startMockExamLimited(Context context, int type, String userKey) {
        start(context, type, userKey, true);
    }

    public void startMockExam(Context context, int type, String userKey) {
        start(context, type, userKey, false);
    }

    /**
     * From a context that isn't an activity, Android needs a new-task flag, which is not added
     * here.
     */
    private void start(Context context, int type, String userKey, boolean limited) {
        context.startActivity(new Intent(context, MockExamActivity.class)
                .putExtra("type", type).putExtra("userKey", userKey).putExtra("limited", limited));
    }
}
