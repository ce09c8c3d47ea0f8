/*
 * Lists and deletes the app's saved images. With storage permissions, queryImages reads MediaStore
 * rows from the ImagePaths directory bucket, newest first, and deleteImage removes both the file
 * and its MediaStore row by id. Without them, only files in a folder of that name under the app's
 * external files directory are listed, and deleting removes just the file. The MediaStore branch
 * fills id, path, size, dimensions and modified time for each item, while the fallback fills only
 * the path.
 */
package com.my.browserplus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ledu.publiccode.bean.ImageSys;
import com.ledu.publiccode.util.StoragePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFileUtils {

    private static HashMap<String,String> IMAGE_SUFFIXES = new HashMap<String, String>();

    static{
        IMAGE_SUFFIXES.put(".jpg",null);
        IMAGE_SUFFIXES.put(".jpeg",null);
        IMAGE_SUFFIXES.put(".png",null);
    }
    /**
     * Errors from the file or the content resolver are printed and swallowed, so the caller gets
     * no signal that a delete failed.
     */
    public static void deleteImage(ImageSys item , Context context){
        try {
            if(DeviceUtils.hasPermissions(context, StoragePermissions.PERMISSIONS)){
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                //从文件中删除
                File file = new File(item.path);
                if(file.exists()){
                    file.delete();
                }
                //从数据库中删除
                context.getContentResolver().delete(uri, "_id =? ", new String[]{item.id});
            }else{
                // Without permission the MediaStore row is left in place; only the file is
                // removed.
                File file = new File(item.path);
                if(file.exists()){
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    public static List<ImageSys> queryImages(Context context) {
        try {
            List<ImageSys> images = new ArrayList<>();
            if(DeviceUtils.hasPermissions(context, StoragePermissions.PERMISSIONS)){
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Matches rows by bucket display name and sorts them by modification time, newest
                // first.
                Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =? ", new String[]{ImagePaths.IMAGE_DIR_NAME}, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
                try {
                    while (cursor.moveToNext()) {
                        //获取文件路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        // A bucket of the same name elsewhere on storage is skipped by requiring
                        // the full directory prefix.
                        if(!path.startsWith(ImagePaths.IMAGE_DIR_PATH)){
                            continue;
                        }
                        //获取图片主键ID
                        String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        //图片文件大小
                        long fileSize= cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                        //获取图片更新修改时间
                        long dataModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                        long width=0;
                        long height=0;

                        // Width and height columns are read only on API 17 and later; older
                        // devices keep 0.
                        if(DeviceUtils.getSdkInt()>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            width = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                            height = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                        }
                        ImageSys item = new ImageSys();
                        item.id = id;
                        item.width = ""+width;
                        item.height = ""+height;
                        item.path = path;
                        // Whole kilobytes, truncated: 1536 bytes gives "1KB".
                        item.size= fileSize/1024+"KB";
                        item.dataModified =TimeFormatUtils.format(dataModified);
                        images.add(item);
                    }
                } finally {
                    cursor.close();
                }

            }else{
                // A null directory listing or any other exception makes the whole query return an
                // empty list.
                String rootPath = context.getExternalFilesDir("")+File.separator+ImagePaths.IMAGE_DIR_NAME;
                File rootFile = new File(rootPath);
                for(File childFile : rootFile.listFiles() ){
                    if(childFile.isDirectory()){
                        continue;
                    }
                    ImageSys item = new ImageSys();
                    item.path = childFile.getAbsolutePath();
                    images.add(item);
                }
            }
            return images;
        }catch (Exception e){
            return  new ArrayList<>();
        }
    }

    /**
     * Deletes one by one through deleteImage, which swallows its own errors, so one failure does
     * not stop the rest.
     */
    public static void deleteImages(final List<ImageSys> items , Context context) {
        for(int i=0;i<items.size();i++){
            deleteImage(items.get(i),context);
        }
    }

}
