/*
 * Walks a tree of TestingPointsEntity items, each of which may hold child points, to set, clear,
 * check or collect their export-PDF flags. The set and clear methods recurse through every depth.
 * appendIds builds a comma-separated list of flagged ids in depth-first order, parent before
 * children, and joinIds wraps it into a string. isAllExportPdf looks only at the top level.
 */
package com.evdanix.qbank.utils;

import com.evdanix.qbank.bean.points.TestingPointsEntity;

import java.util.ArrayList;

public class TestingPointsUtils {

    /**
     * Children are visited whether or not the parent is flagged; e.g. flagged parent 1 with
     * flagged child 2 and unflagged child 3 gives "1,2,", with a trailing comma.
     */
    public static void appendIds(StringBuffer sb, ArrayList<TestingPointsEntity> testingPointsList) {
        if (testingPointsList != null && testingPointsList.size() > 0) {
            for (TestingPointsEntity testingPoint : testingPointsList) {
                if (testingPoint.isExportPdfState()) {
                    sb.append(testingPoint.getId() + ",");
                }
                if (testingPoint.getChildPoints() != null && testingPoint.getChildPoints().size() > 0) {
                    appendIds(sb, testingPoint.getChildPoints());
                }
            }
        }
    }

    /**
     * A null or empty list yields "".
     */
    public static String joinIds(ArrayList<TestingPointsEntity> testingPointsList){
        StringBuffer sb = new StringBuffer();
        appendIds(sb,testingPointsList);
        return sb.toString();
    }

    public static void selectAllExportPdf(ArrayList<TestingPointsEntity> testingPointsList) {
        if (testingPointsList != null && testingPointsList.size() > 0) {
            for (TestingPointsEntity testingPoint : testingPointsList) {
                testingPoint.setExportPdfState(true);
                if (testingPoint.getChildPoints() != null && testingPoint.getChildPoints().size() > 0) {
                    selectAllExportPdf(testingPoint.getChildPoints());
                }
            }
        }
    }

    public static void deselectAllExportPdf(ArrayList<TestingPointsEntity> testingPointsList) {
        if (testingPointsList != null && testingPointsList.size() > 0) {
            for (TestingPointsEntity testingPoint : testingPointsList) {
                testingPoint.setExportPdfState(false);
                if (testingPoint.getChildPoints() != null && testingPoint.getChildPoints().size() > 0) {
                    deselectAllExportPdf(testingPoint.getChildPoints());
                }
            }
        }
    }

    /**
     * Only top-level items are checked, not their child points; a null or empty list returns true.
     */
    public static boolean isAllExportPdf(ArrayList<TestingPointsEntity> testingPointsList){
        if (testingPointsList != null && testingPointsList.size() > 0) {
            for (TestingPointsEntity testingPoint : testingPointsList) {
                if (!testingPoint.isExportPdfState()){
                    return false;
                }
            }
        }
        return true;
    }
}
