package com.calsavia.utils;

import android.os.Environment;

import java.io.File;

/**
 * Holds the image folder name and path, plus the file name prefixes for images and videos.
 */
public class Constants {
    // folder name
    public static final String FOLDER_NAME = "JournalifyImage";
    // folder path
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME;
    // prefix for image type
    public static final String IMG_PREFIX = "IMG_";
    // prefix for video type
    public static final String VID_PREFIX = "VID_";

    static {//this portion will execute only once...
        // Runs once, when the class is first loaded, so the folder is requested before any path
        // built from FOLDER_PATH is used.
        File file = new File(FOLDER_PATH);
        if (!file.exists())
            file.mkdirs(); //if the fodler does'nt exists create one..
    }
}
