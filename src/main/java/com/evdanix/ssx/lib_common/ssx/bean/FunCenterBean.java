package com.evdanix.ssx.lib_common.ssx.bean;

/** The home function grid's state from the app server: the live course entrance and the mock exam settings. */
public class FunCenterBean {
    private LiveCourseEntrance liveCourseEntrance;
    private MockConfig mockConfig;

    public LiveCourseEntrance getLiveCourseEntrance() {
        return liveCourseEntrance;
    }

    public MockConfig getMockConfig() {
        return mockConfig;
    }

    public static class LiveCourseEntrance {
        /** 1 while a live course is on. */
        private Integer states;

        public Integer getStates() {
            return states;
        }
    }

    public static class MockConfig {
        /** 1 when the mock exam is open. */
        private int mock;
        /** Not 0 when the limited mock exam is open to everyone. */
        private int mockLimit;

        public int getMock() {
            return mock;
        }

        public int getMockLimit() {
            return mockLimit;
        }
    }
}
