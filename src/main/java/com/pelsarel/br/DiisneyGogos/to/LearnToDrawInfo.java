package com.pelsarel.br.DiisneyGogos.to;

import org.apache.commons.lang3.StringUtils;

/**
 * A drawing lesson the game sends as JSON: frameCount step videos found at path + fileName, where
 * fileName holds "#STEP#" in place of the two-digit step number.
 */
public class LearnToDrawInfo {

    private String title;
    private String note;
    private int frameCount;
    private String path;
    private String fileName;

    public boolean isValid() {
        return StringUtils.isNotBlank(title) && frameCount > 0 && path != null
                && StringUtils.contains(fileName, "#STEP#");
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }
}
