package com.my.browserplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreStandIn;
import com.ledu.publiccode.bean.ImageSys;
import com.ledu.publiccode.util.StoragePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes a 40x30 PNG of noise, modified at the given time. */
    private static File png(File file, long modifiedMs) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "png", file);
        file.setLastModified(modifiedMs);
        return file;
    }

    @Test
    public void listsAndDeletesTheMediaStoreImagesWithPermission() throws Exception {
        shadowOf(app).grantPermissions(StoragePermissions.PERMISSIONS);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File older = png(new File(ImagePaths.IMAGE_DIR_PATH, "a.png"), 1_700_000_000_000L);
        File newer = png(new File(ImagePaths.IMAGE_DIR_PATH, "b.png"), 1_700_000_600_000L);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A same-named folder under DCIM, newest of all, must be left out.
        png(new File(dcim, ImagePaths.IMAGE_DIR_NAME + "/c.png"), 1_700_001_200_000L);

        List<ImageSys> images = ImageFileUtils.queryImages(app);
        assertEquals(2, images.size());
        ImageSys first = images.get(0);
        assertEquals(newer.getAbsolutePath(), first.path);
        assertEquals(older.getAbsolutePath(), images.get(1).path);
        assertTrue(first.id.matches("\\d+"));
        // Size is whole kilobytes by integer division: a 3500-byte file gives 3KB.
        assertEquals(newer.length() / 1024 + "KB", first.size);
        // 1_700_000_600_000 ms is 22:23 UTC on 14 November 2023, which falls on the 14th or 15th
        // in every time zone, hence the day pattern 1\d.
        assertTrue(first.dataModified, first.dataModified.matches("2023-11-1\\d \\d\\d:\\d\\d"));
        assertEquals("40", first.width);
        assertEquals("30", first.height);

        ImageFileUtils.deleteImages(images, app);
        assertFalse(older.exists() || newer.exists());
        assertTrue(ImageFileUtils.queryImages(app).isEmpty());
    }

    @Test
    public void listsAndDeletesTheAppFilesWithoutPermission() throws Exception {
        // With no permission and no file yet the result is an empty list, not null.
        assertTrue(ImageFileUtils.queryImages(app).isEmpty());
        File dir = new File(app.getExternalFilesDir(""), ImagePaths.IMAGE_DIR_NAME);
        File image = png(new File(dir, "a.png"), 1_700_000_000_000L);
        // A subfolder beside the image must not be listed.
        new File(dir, "folder").mkdirs();

        List<ImageSys> images = ImageFileUtils.queryImages(app);
        assertEquals(1, images.size());
        assertEquals(image.getAbsolutePath(), images.get(0).path);
        // Images found as plain files have no MediaStore id.
        assertNull(images.get(0).id);
        ImageFileUtils.deleteImages(images, app);
        assertFalse(image.exists());
    }
}
