/*
 * Mutable holder that pairs a folder name with its image paths. getFilePath returns the live list,
 * which ChoiceImageUtil appends to.
 */
package cn.sysarel.library.ui.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹：文件夹名及其中图片的路径
 */
public class FolderBean {

    private String folderName;
    private List<String> filePath = new ArrayList<String>();

    public FolderBean(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<String> getFilePath() {
        return filePath;
    }
}
