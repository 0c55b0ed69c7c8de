package com.evdanix.qbank.bean.points;

import java.util.ArrayList;

/** A testing (knowledge) point of the question bank, with its child points and whether it goes into the PDF export. */
public class TestingPointsEntity {
    private long id;
    private boolean exportPdfState;
    private ArrayList<TestingPointsEntity> childPoints;

    public long getId() {
        return id;
    }

    public boolean isExportPdfState() {
        return exportPdfState;
    }

    public void setExportPdfState(boolean exportPdfState) {
        this.exportPdfState = exportPdfState;
    }

    public ArrayList<TestingPointsEntity> getChildPoints() {
        return childPoints;
    }
}
