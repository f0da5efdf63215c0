/*
 * Opens the system share sheet for plain text or for a file at a path, through the Share2 builder.
 * Each method sets a MIME type, the content and a chooser title, then builds and calls
 * shareBySystem straight away. Text shares and generic file shares also register a request code
 * for the activity result.
 */
package com.belritra.okmusi.utils.share;

import android.app.Activity;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.okmusi.share2.Share2;

public class ShareUtils {

    /**
     * Uses REQUEST_SHARE_TEXT_CODE as the result code; the overload below lets the caller pass its
     * own code.
     */
    public static void shareText(Activity activity,String title,String text){
        new Share2.Builder(activity)
                .setContentType("text/plain")
                .setTextContent(text)
                .setTitle(title)
                .setOnActivityResult(ShareCode.REQUEST_SHARE_TEXT_CODE)
                .build()
                .shareBySystem();
    }

    public static void shareText(Activity activity,String title,String text,int code){
        new Share2.Builder(activity)
                .setContentType("text/plain")
                .setTextContent(text)
                .setTitle(title)
                .setOnActivityResult(code)
                .build()
                .shareBySystem();
    }

    public static void shareFile(Activity activity,String type,String title,String text,String path){
        switch (type){
            case "image":
                new Share2.Builder(activity)
                        .setContentType("image/*")
                        .setShareFileUri(FileUtils.getFileUri(activity, path))
                        .setTextContent(text)
                        .setTitle(title)
                        .build()
                        .shareBySystem();
                break;
            case "audio":
                new Share2.Builder(activity)
                        .setContentType("audio/*")
                        .setShareFileUri(FileUtils.getFileUri(activity, path))
                        .setTextContent(text)
                        .setTitle(title)
                        .build()
                        .shareBySystem();
                break;
            case "video":
                new Share2.Builder(activity)
                        .setContentType("video/*")
                        .setShareFileUri(FileUtils.getFileUri(activity, path))
                        .setTextContent(text)
                        .setTitle(title)
                        .build()
                        .shareBySystem();
                break;
            // Only this branch sets a request code; image, audio and video shares register none.
            case "file":
                new Share2.Builder(activity)
                        .setContentType("*/*")
                        .setShareFileUri(FileUtils.getFileUri(activity, path))
                        .setTextContent(text)
                        .setTitle(title)
                        .setOnActivityResult(ShareCode.REQUEST_SHARE_FILE_CODE)
                        .build()
                        .shareBySystem();
                break;
        }
    }
}
