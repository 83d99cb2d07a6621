/*
 * Opens ReplaceInfoActivity for a signed-in user and walks through editing the profile. The form
 * fills from the server, a picture is picked from the album and cropped, the crop is uploaded and
 * shown as a rounded square, and saving stores the new name and picture path. The activity and
 * picker exchange intents through Robolectric's recorded intents and receiveResult. The server's
 * uploads, files and user table confirm each step.
 */
package com.fentato.xncity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.ReplaceInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.fentato.xncity.account.LoginTest.userRow;
import static com.fentato.xncity.account.RegisterTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReplaceInfoTest extends AppTestBase {

    /** The bitmap the view shows, or null. */
    static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        // Only a BitmapDrawable counts. Any other drawable, or none, gives null.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void showsProfileUploadsACroppedPictureAndSaves() {
        signIn("13800000000", "123456");
        // as MineFragment starts it: the local user name
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaceInfoActivity.class).putExtra("name", "13800000000");
        ReplaceInfoActivity a = start(ReplaceInfoActivity.class, intent);
        EditText name = a.findViewById(R.id.editName);
        ImageView head = a.findViewById(R.id.userHead);
        assertTrue(waitFor(() -> name.getText().toString().equals("测试用户")));
        // img/head1.png (160x120, landscape), not the square placeholder
        assertTrue(waitFor(() -> shown(head) != null && shown(head).getWidth() > shown(head).getHeight()));

        head.performClick();
        // Item 1 of the head dialog opens the album, which must send an ACTION_PICK intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Feeds the picked URI back as the pick result. The activity must answer with a crop
        // intent on the same URI.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());

        // The upload count is taken before the crop returns, so the new upload sits at this index.
        int uploads = server.uploads.size();
        Bitmap cropped = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The crop returns its bitmap in the "data" extra. A 300x200 crop is cut to the largest
        // square, min(300, 200) = 200, so a 200x200 picture is shown.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(waitFor(() -> server.uploads.size() == uploads + 1));
        String path = server.uploads.get(uploads);
        assertTrue(server.files.get(path).length > 0);
        // the rounded picture: cut to the largest square (then circle) of the 300x200 crop
        assertTrue(waitFor(() -> shown(head) != null && shown(head).getWidth() == 200 && shown(head).getHeight() == 200));

        name.setText("改过的名字");
        // Saving must change the server's name and picture path to the edited name and uploaded
        // path. The local row keeps the phone and password it had.
        a.findViewById(R.id.btn_Replace).performClick();
        assertTrue(toasted("修改成功！"));
        assertTrue(a.isFinishing());
        assertEquals("改过的名字", server.find("user", "phone", "13800000000").get("name"));
        assertEquals(path, server.find("user", "phone", "13800000000").get("pic"));
        assertEquals(Arrays.asList("13800000000", "123456", "true"), userRow());
    }
}
