package com.bokecc.ccdocview.model;

/**
 * The doc and page a DocView shows. Page url "#" is the whiteboard; doc modes 1 and 2 are the
 * special doc modes (2: speed document).
 */
public class DocBackground {
    private final String docId;
    private final String fileName;
    private final int pageIndex;
    private final String pageUrl;
    private final int docMode;

    public DocBackground(String docId, String fileName, int pageIndex, String pageUrl, int docMode) {
        this.docId = docId;
        this.fileName = fileName;
        this.pageIndex = pageIndex;
        this.pageUrl = pageUrl;
        this.docMode = docMode;
    }

    public String getDocId() { return docId; }

    public String getFileName() { return fileName; }

    public int getPageIndex() { return pageIndex; }

    public String getPageUrl() { return pageUrl; }

    public int getDocMode() { return docMode; }
}
