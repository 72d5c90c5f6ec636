package com.melneria.photogifmaker;

// Which feature was picked on the welcome screen
public class ModeFlags {
    /**
     * Callers set all five so that at most one is true. startBrowse checks them in the order
     * declared here.
     */
    public static boolean gifEditor=false;
    public static boolean gifToImage=false;
    public static boolean imageToGif=false;
    public static boolean compressGif=false;
    public static boolean viewGif=false;
}
