/*
 * Robolectric tests of the post composer, PicTureActivity, running against the test server. A
 * picture is picked through an ACTION_PICK result; it is uploaded and shown in the grid, and
 * publishing sends a post with the spinner's type, the text, the upload path and filetype "1",
 * then broadcasts "PicActivity" with "end". Empty text is refused with a toast and no request.
 * Text alone posts with an empty path and filetype "0".
 */
package com.fentato.xncity.posts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fentato.xncity.R;
import com.fentato.xncity.activity.PicTureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewPostTest extends PostsTestBase {

    private static PicTureActivity newPost() {
        // The composer needs a signed-in user, so every test signs in first.
        signIn("13800000000", "123456");
        PicTureActivity pic = start(PicTureActivity.class);
        Spinner types = pic.findViewById(R.id.spinner_type);
        // The categories load asynchronously; selecting before all three have arrived would fail.
        assertTrue(waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3));
        return pic;
    }

    private static Map<String, String> lastPost() {
        // The server lists are shared with the server's threads, so the last post is read under
        // its lock.
        synchronized (server) {
            return server.posts.get(server.posts.size() - 1);
        }
    }

    @Test
    public void postWithPicture() throws Exception {
        PicTureActivity pic = newPost();
        Spinner types = pic.findViewById(R.id.spinner_type);
        // Item 1 of the spinner is the category sent as type "32" below.
        assertEquals("生活", types.getAdapter().getItem(1));
        types.setSelection(1);

        pic.findViewById(R.id.btn_add_pic).performClick();
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File png = new File(pic.getCacheDir(), "gallery.png");
        // A real 8×8 PNG is written so the upload has bytes whose count can be compared with the
        // file's length.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // This feeds the file URI back as if the gallery had returned it.
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        GridView grid = pic.findViewById(R.id.grid_pic);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
        assertEquals(1, server.uploads.size());
        assertEquals(png.length(), server.files.get(server.uploads.get(0)).length);
        // The adapter count can be 1 before layout, so the test also waits for the child view
        // before checking its image.
        assertTrue(waitFor(() -> grid.getChildCount() == 1));
        assertTrue("the uploaded picture shows", pictureShown(grid.getChildAt(0).findViewById(R.id.img)));

        // The count is taken before publishing so the +1 check is independent of seeded posts.
        int posts = server.posts.size();
        ((EditText) pic.findViewById(R.id.edit_content)).setText("公园里的花开了");
        pic.findViewById(R.id.btn_fabu).performClick();
        assertTrue(waitFor(pic::isFinishing));
        assertEquals(posts + 1, server.posts.size());
        Map<String, String> post = lastPost();
        assertEquals("32", post.get("type"));
        assertEquals("公园里的花开了", post.get("content"));
        // The post refers to the picture by the key the server gave its upload.
        assertEquals(server.uploads.get(0), post.get("filepath"));
        assertEquals("1", post.get("filetype"));
        // The last broadcast is the one that tells other screens the post is done.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent end = sent.get(sent.size() - 1);
        assertEquals("PicActivity", end.getAction());
        assertEquals("end", end.getStringExtra("pic"));
    }

    @Test
    public void postWithoutPictureAndEmptyText() {
        PicTureActivity pic = newPost();
        int posts = server.posts.size();
        pic.findViewById(R.id.btn_fabu).performClick();
        // Only a toast is shown; settle(300) gives any stray request time to land before the count
        // is compared.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertEquals(posts, server.posts.size());
        assertFalse(pic.isFinishing());

        ((EditText) pic.findViewById(R.id.edit_content)).setText("今天有雨");
        pic.findViewById(R.id.btn_fabu).performClick();
        assertTrue(waitFor(pic::isFinishing));
        Map<String, String> post = lastPost();
        assertEquals("今天有雨", post.get("content"));
        // With the spinner left on its first selection, the type sent is "31".
        assertEquals("31", post.get("type"));
        assertEquals("", post.get("filepath"));
        assertEquals("0", post.get("filetype"));
    }
}
