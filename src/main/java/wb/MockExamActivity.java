package wb;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The mock exam screen; its extras are the exam type, the user key and whether it is the limited exam. */
public class MockExamActivity extends TitleActivity {
}
