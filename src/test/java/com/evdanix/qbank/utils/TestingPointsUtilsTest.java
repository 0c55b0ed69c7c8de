/*
 * Checks the export-PDF selection helpers of TestingPointsUtils on a small tree of points parsed
 * from JSON. joinIds walks the tree depth first and writes each selected id followed by a comma.
 * The select and deselect helpers reach nested points, while isAllExportPdf looks only at the top
 * level.
 */
package com.evdanix.qbank.utils;

import static org.junit.Assert.*;

import com.evdanix.qbank.bean.points.TestingPointsEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;

public class TestingPointsUtilsTest {
    /** Points 1 (children 3, 4 with child 7) and 2, as the server sends them. */
    private static ArrayList<TestingPointsEntity> tree() {
        // Gson accepts the unquoted keys here; points that leave out exportPdfState count as
        // unselected, as the first joinIds result shows.
        return new Gson().fromJson("[{id:1,childPoints:[{id:3,exportPdfState:true},{id:4,childPoints:[{id:7,exportPdfState:true}]}]},{id:2}]",
                new TypeToken<ArrayList<TestingPointsEntity>>() { }.getType());
    }

    @Test
    public void joinIdsGivesTheSelectedIdsDepthFirst() {
        ArrayList<TestingPointsEntity> points = tree();
        // Parents 1 and 4 are unselected, yet their children 3 and 7 are still reached, so the
        // walk descends through unselected points.
        assertEquals("3,7,", TestingPointsUtils.joinIds(points));
        points.get(1).setExportPdfState(true);
        assertEquals("3,7,2,", TestingPointsUtils.joinIds(points));
        // A list with no points gives an empty string, with no trailing comma.
        assertEquals("", TestingPointsUtils.joinIds(new ArrayList<>()));
    }

    @Test
    public void selectAndDeselectAllSetEveryLevel() {
        ArrayList<TestingPointsEntity> points = tree();
        TestingPointsUtils.selectAllExportPdf(points);
        // Each parent comes before its children, and all of point 1's subtree comes before point
        // 2.
        assertEquals("1,3,4,7,2,", TestingPointsUtils.joinIds(points));
        TestingPointsUtils.deselectAllExportPdf(points);
        assertEquals("", TestingPointsUtils.joinIds(points));
    }

    @Test
    public void isAllExportPdfChecksTheTopLevelAndAcceptsAnEmptyList() {
        ArrayList<TestingPointsEntity> points = tree();
        assertFalse(TestingPointsUtils.isAllExportPdf(points));
        points.get(0).setExportPdfState(true);
        points.get(1).setExportPdfState(true);
        assertTrue(TestingPointsUtils.isAllExportPdf(points)); // child 4 is still unselected
        // With no points there is nothing unselected, so the result is true.
        assertTrue(TestingPointsUtils.isAllExportPdf(new ArrayList<>()));
    }
}
